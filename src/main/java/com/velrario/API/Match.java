/*
 * Result type of suggestActivity, holding the returned friendRealFbId.
 */
package com.velrario.API;

public class Match {
    public String friendRealFbId;

    public Match() {
    }
}
