package com.velrario.helpers;

public class StringUtils {
    /**
     * First letter upper case, the rest lower case: "WORKOUT" gives "Workout".
     */
    public static String capitalize(String s) {
        // An empty string throws StringIndexOutOfBoundsException and null throws
        // NullPointerException. Case is changed by the default locale.
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }
}
