/*
 * Activity kinds a user lists; friend filtering ignores BUSY entries.
 */
package com.velrario.API;

public enum Activities {
    ANY, EAT, WALK, WORKOUT, DRINKS, CHILL, CUSTOM, BUSY
}
