// Stand-in for Google Maps' MarkerOptions: what a new marker is made with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** The map draws nothing, so the icon is not kept. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** The map draws nothing, so the anchor is not kept. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    /** The map draws nothing, so the info window's anchor is not kept. */
    public MarkerOptions infoWindowAnchor(float u, float v) {
        return this;
    }
}
