/*
 * Request body carrying only the given friends' ids; the inherited UserActivities fields are set
 * to null and zero.
 */
package com.velrario.API;

import java.util.ArrayList;
import java.util.List;

public class FriendListRequest extends UserActivities {
    public List<String> friends;
    public FriendListRequest(List<Friend> friendList)
    {
        super(null, 0, 0, 0, 0, null, null);
        List<String> ids = new ArrayList<String>();
        for (Friend f : friendList)
        {
            ids.add(f.id);
        }
        this.friends = ids;
    }

}
