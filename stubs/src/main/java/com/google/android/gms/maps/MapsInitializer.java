// Stand-in for Google Maps' MapsInitializer: the stand-in map needs no set-up, so it always succeeds
// (0, SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
