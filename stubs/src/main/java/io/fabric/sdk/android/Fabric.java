// Stand-in for Fabric: with(Context, kits) starts the kits; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
