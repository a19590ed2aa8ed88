// Stand-in for maps-utils' MarkerManager: groups a map's markers into collections, each with its own
// info window adapter, and hands the map's info window requests to the collection of the marker.
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike the maps-utils MarkerManager, which also answers the map's marker click, drag and info
 * window click events and lets collections remove or clear markers, this stub can only add markers
 * and find each one's info window view.
 */
public class MarkerManager implements GoogleMap.InfoWindowAdapter {

    private final GoogleMap map;
    private final List<Collection> collections = new ArrayList<Collection>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        Collection collection = new Collection();
        collections.add(collection);
        return collection;
    }

    private GoogleMap.InfoWindowAdapter adapterOf(Marker marker) {
        for (Collection collection : collections) {
            if (collection.markers.contains(marker)) {
                return collection.infoWindowAdapter;
            }
        }
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = adapterOf(marker);
        return adapter == null ? null : adapter.getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = adapterOf(marker);
        return adapter == null ? null : adapter.getInfoContents(marker);
    }

    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<Marker>();
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableCollection(markers);
        }

        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter infoWindowAdapter) {
            this.infoWindowAdapter = infoWindowAdapter;
        }
    }
}
