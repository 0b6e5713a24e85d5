/*
 * Holds a cloud-to-device messaging permission name as a string constant.
 */
package com.velrario;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.amazon.mysampleapp.permission.C2D_MESSAGE";
    }
}
