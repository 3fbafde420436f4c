/*
 * Stand-in for com.google.android.youtube.player.YouTubeApiServiceUtil of the YouTube Android Player
 * API (not served by any registry). The YouTube app's player service is not on this device, so the
 * check reports SERVICE_MISSING and the app opens video links in the browser instead.
 */
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
