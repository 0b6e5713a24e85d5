package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook Graph API response: its JSON body, null on an error.
 */
public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }
}
