/*
 * Holds two custom permission name strings as constants for reference in code.
 */
package com.tallalio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tallalio.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.tallalio.permission.MAPS_RECEIVE";
    }
}
