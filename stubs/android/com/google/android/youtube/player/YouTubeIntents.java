/*
 * Stand-in for com.google.android.youtube.player.YouTubeIntents of the YouTube Android Player API
 * (not served by any registry). Without the YouTube app, a play request becomes a plain VIEW intent
 * for the video's watch page; the fullscreen and finish-on-end options have no meaning there.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    private YouTubeIntents() {
    }

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId,
            boolean fullscreen, boolean finishOnEnd) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
