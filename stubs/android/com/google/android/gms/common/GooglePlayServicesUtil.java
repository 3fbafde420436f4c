/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services (not
 * served by any registry, cannot run under Robolectric). It plays an installed, working service:
 * the check answers SUCCESS, so the app goes on to register for push with GoogleCloudMessaging.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
