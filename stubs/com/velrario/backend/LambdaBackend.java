package com.velrario.backend;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's Lambda backend (a server that can't be had here): the functions that the
 * app calls, kept in memory, one backend per process. Other users are played by calling invoke
 * as them.
 */
public final class LambdaBackend {
    private static final Map<String, JsonObject> records = new HashMap<>();
    private static final Map<String, String> userIds = new HashMap<>();
    private static final Set<String> pings = new HashSet<>();

    private LambdaBackend() {
    }

    /**
     * Runs the function of that name for the caller (a Facebook id) on a JSON argument and
     * answers in JSON; an unknown function or a missing caller fails as LambdaFunctionException.
     */
    public static synchronized String invoke(String function, String caller, String json) {
        if (caller == null) {
            throw new LambdaFunctionException("Not authorized", "no signed-in user");
        }
        JsonObject request = new JsonParser().parse(json).getAsJsonObject();
        switch (function) {
            case "updateMyActivities":
                if (!userIds.containsKey(caller)) {
                    userIds.put(caller, UUID.randomUUID().toString());
                }
                request.addProperty("fbId", caller);
                request.addProperty("timestamp", System.currentTimeMillis());
                request.addProperty("userId", userIds.get(caller));
                records.put(caller, request);
                return "null";
            case "getFriendsActivities":
                JsonArray friends = new JsonArray();
                for (JsonElement id : request.getAsJsonArray("friends")) {
                    if (records.containsKey(id.getAsString())) {
                        friends.add(records.get(id.getAsString()));
                    }
                }
                JsonObject response = new JsonObject();
                response.add("friends", friends);
                return response.toString();
            case "suggestActivity":
                String friend = request.get("friendFbId").getAsString();
                pings.add(caller + ">" + friend);
                JsonObject match = new JsonObject();
                if (pings.contains(friend + ">" + caller)) {
                    match.addProperty("friendRealFbId", friend);
                }
                return match.toString();
            default:
                throw new LambdaFunctionException("Unknown function " + function, function);
        }
    }

    /** Forgets every record and ping. */
    public static synchronized void reset() {
        records.clear();
        userIds.clear();
        pings.clear();
    }
}
