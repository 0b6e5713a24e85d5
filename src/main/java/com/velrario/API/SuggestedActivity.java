/*
 * Request body for suggestActivity, naming the friend by friendFbId.
 */
package com.velrario.API;

public class SuggestedActivity {
    public String friendFbId;

    public SuggestedActivity(String friendFbId)
    {
        this.friendFbId = friendFbId;
    }
}
