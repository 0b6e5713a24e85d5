/*
 * Holds a friend returned by the Graph API, the server-side activity record joined to it, and a
 * small request state machine. Static helpers join UserActivities to friends by fbId, append
 * friends whose ids are new, and build the display order: friends with at least one non-BUSY
 * activity first, then friends with no activity record. state starts VISIBLE, can go to
 * REQUEST_SENT only from VISIBLE, returns to VISIBLE through setStateFail, and becomes MATCH
 * whenever setRealFbId is called.
 */
package com.velrario.API;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Friend {
    public final String id;
    public final String name;
    public final String imageURL;
    private UserActivities userActivities;
    private String realFbId = null;
    private STATES state = STATES.VISIBLE;

    public enum STATES
    {
        VISIBLE, REQUEST_SENT, MATCH
    }

    public Friend(String id, String name, String imageURL) {
        this.id = id;
        this.name = name;
        this.imageURL = imageURL;
    }

    /**
     * Keyed by fbId, so when fbIds repeat the last record wins; a friend with no matching record
     * gets null, which clears any record it had before.
     */
    public static void mergeLists(List<Friend> friendList, List<UserActivities> userActivitiesList) {
        HashMap<String, UserActivities> activitiesByFbId = new HashMap<String, UserActivities>();
        for (UserActivities userActivities : userActivitiesList) {
            activitiesByFbId.put(userActivities.fbId, userActivities);
        }
        for (Friend friend : friendList) {
            if (activitiesByFbId.containsKey(friend.id)) {
                friend.userActivities = activitiesByFbId.get(friend.id);
            } else {
                friend.userActivities = null;
            }
        }
    }

    /**
     * Only ids present before the call are checked, so duplicate ids inside newFriendList are all
     * appended.
     */
    public static void addNewFriends(List<Friend> friendList, List<Friend> newFriendList) {
        Set<String> knownIds = new HashSet<String>();
        for (Friend friend : friendList) {
            knownIds.add(friend.id);
        }
        for (Friend friend : newFriendList) {
            if (!knownIds.contains(friend.id)) {
                friendList.add(friend);
            }
        }
    }

    /**
     * Example: A has [EAT], B has [BUSY], C has no record; the result is [A, C], and B is dropped
     * because its only activity is BUSY.
     */
    public static List<Friend> rankFriendList(List<Friend> friendList, UserActivities myActivities) {
        List<Friend> rankedList = filterFriendList(friendList, myActivities);
        for (Friend f : friendList)
        {
            if (f.userActivities == null)
            {
                rankedList.add(f);
            }
        }
        return rankedList;
    }

    public static List<Friend> filterFriendList(List<Friend> friendList, UserActivities myActivities) {
        List<Friend> filteredList = new ArrayList<Friend>();
        if (friendList != null)
        {
            for (Friend f : friendList)
            {
                // A friend qualifies when at least one listed activity is not BUSY; the break adds
                // it only once even if several activities qualify.
                if (f.getUserActivities() != null && f.getUserActivities().activities != null)
                {
                    for (Activities a : f.getUserActivities().activities)
                    {
                        if (a != Activities.BUSY)
                        {
                            filteredList.add(f);
                            break;
                        }
                    }
                }
            }
        }
        return filteredList;
    }

    public String getRealFbId() {
        return realFbId;
    }

    public void setRealFbId(String realFbId) {
        this.realFbId = realFbId;
        // Any id, even null, marks the friend as matched whatever its current state.
        this.state = STATES.MATCH;
    }

    public void requestSent()
    {
        // Only VISIBLE may move to REQUEST_SENT; a second call, or a call after MATCH, throws.
        if (this.state != STATES.VISIBLE)
        {
            throw new RuntimeException("Illegal state change...");
        }
        this.state = STATES.REQUEST_SENT;
    }

    public void setStateFail()
    {
        this.state = STATES.VISIBLE;
    }

    public STATES getState() {
        return state;
    }

    public UserActivities getUserActivities() {
        return userActivities;
    }

}
