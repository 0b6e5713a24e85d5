/*
 * Deserialized reply holding the activity records of the requested friends.
 */
package com.velrario.API;

import java.util.List;

public class FriendListResponse {
    public List<UserActivities> friends;

    public FriendListResponse() {
    }
}
