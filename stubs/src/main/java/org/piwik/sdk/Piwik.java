// Stand-in for the Piwik SDK's entry class: getInstance(Context) gives the instance, newTracker a
// tracker that sends nothing.
package org.piwik.sdk;

import android.content.Context;

public class Piwik {
    public static Piwik getInstance(Context context) {
        return new Piwik();
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker();
    }
}
