/*
 * Holds permission name strings as constants, grouped in a nested class for lookup by name.
 */
package com.melbera.greencamera;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
        public static final String C2D_MESSAGE = "com.melbera.greencamera.permission.C2D_MESSAGE";
    }
}
