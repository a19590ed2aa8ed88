// Stand-in for Google Maps' Marker: a marker that the stand-in map keeps but does not draw. Showing
// its info window asks the map's info window adapter for the window's view, as the real map does.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The map draws nothing, so the icon is not kept. */
    public void setIcon(BitmapDescriptor icon) {
    }

    /** The map draws nothing, so visibility is not kept. */
    public void setVisible(boolean visible) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The window counts as shown once the adapter has made its view. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
