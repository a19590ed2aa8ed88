// Stand-in for the YouTube Player API's YouTubeStandalonePlayer: an intent for the YouTube player
// screen with the video's id. The service is reported missing here, so the app never starts it.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public class YouTubeStandalonePlayer {
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START_VIDEO").putExtra("video_id", videoId);
    }
}
