// Stand-in for the YouTube Player API's YouTubeApiServiceUtil: the YouTube service is not on this
// device, so it is reported missing and the app's own fallback runs.
package com.google.android.youtube.player;

import android.content.Context;

public class YouTubeApiServiceUtil {
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
