// Stand-in for Google Maps' UiSettings: the stand-in map draws no controls, so the settings are
// accepted and not kept.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
