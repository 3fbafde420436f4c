/*
 * Holds the app's C2D_MESSAGE permission name, which restricts push broadcasts both when sending
 * and when receiving.
 */
package com.renvorio.samvaadmms;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renvorio.samvaadmms.permission.C2D_MESSAGE";
    }
}
