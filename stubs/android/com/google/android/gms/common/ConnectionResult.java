/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services, which no
 * registry serves and which cannot run under Robolectric. Only the status code the app compares.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
