/*
 * Holds a user's announced availability: chosen activities, start time, location, requested
 * distance and optional custom text. It is the argument of updateMyActivities and the element type
 * of FriendListResponse, and Friend.mergeLists joins these records to friends by fbId.
 */
package com.velrario.API;

import java.util.List;

public class UserActivities {
    public String fbId;
    public long timestamp;
    public long startTime;
    public double latitude;
    public double longitude;
    public int requestedDistance;
    public List<Activities> activities;
    public String customText;
    public String userId = null; //Used to identify a user from the push notification.

    public UserActivities(String fbId, long startTime, double latitude, double longitude, int requestedDistance, List<Activities> activities, String customText) {
        this.fbId = fbId;
        // timestamp is not a constructor argument and always starts at 0.
        this.timestamp = 0;
        this.startTime = startTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.requestedDistance = requestedDistance;
        this.activities = activities;
        this.customText = customText;
    }
}
