// Stand-in for the Piwik SDK's entry class (Piwik, obfuscated as org.piwik.sdk.b, written b_2 because
// the package org.piwik.sdk.b exists): a(Context) gives the instance, a(f) a tracker that sends
// nothing.
package org.piwik.sdk;

import android.content.Context;

public class b_2 {
    public static b_2 a(Context context) {
        return new b_2();
    }

    public e a(f config) {
        return new e();
    }
}
