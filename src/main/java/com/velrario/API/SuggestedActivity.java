package com.velrario.API;

/**
 * The field is named friendFbId yet holds the friend's real Facebook id.
 */
public class SuggestedActivity {
    public String friendFbId;

    public SuggestedActivity(String realFbId)
    {
        this.friendFbId = realFbId;
    }
}
