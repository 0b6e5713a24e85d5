package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Facebook's servers and for the Facebook account on this device (sign-in and the
 * Graph API can't be reached here): an in-memory graph of users and friendships that a run or a
 * test sets, answered through GraphRequest.
 */
public final class FacebookStandIn {
    private static final Map<String, JSONObject> users = new HashMap<>();
    private static final Map<String, Set<String>> friends = new HashMap<>();
    private static String deviceAccount;
    private static AccessToken currentToken;

    private FacebookStandIn() {
    }

    public static synchronized void addUser(String id, String name, String pictureUrl) {
        try {
            users.put(id, new JSONObject().put("id", id).put("name", name)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl))));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void addFriends(String id, String otherId) {
        friendsOf(id).add(otherId);
        friendsOf(otherId).add(id);
    }

    /** The account that signs in on this device; null for none. */
    public static synchronized void setDeviceAccount(String id) {
        deviceAccount = id;
    }

    public static synchronized void reset() {
        users.clear();
        friends.clear();
        deviceAccount = null;
        currentToken = null;
    }

    /** Signs the device's account in: its token becomes current. Null when no account is set. */
    public static synchronized AccessToken logIn() {
        currentToken = deviceAccount == null ? null : new AccessToken(deviceAccount);
        return currentToken;
    }

    public static synchronized void logOut() {
        currentToken = null;
    }

    static synchronized AccessToken currentToken() {
        return currentToken;
    }

    /** Answers a Graph path for a token: "/me/friends" or "/{id}"; null when it can't. */
    static synchronized JSONObject answer(AccessToken token, String path) {
        if (token == null) {
            return null;
        }
        if (path.equals("/me/friends")) {
            JSONArray data = new JSONArray();
            for (String id : friendsOf(token.getUserId())) {
                if (users.containsKey(id)) {
                    data.put(users.get(id));
                }
            }
            try {
                return new JSONObject().put("data", data);
            } catch (JSONException e) {
                return null;
            }
        }
        return users.get(path.substring(1));
    }

    private static Set<String> friendsOf(String id) {
        if (!friends.containsKey(id)) {
            friends.put(id, new LinkedHashSet<String>());
        }
        return friends.get(id);
    }
}
