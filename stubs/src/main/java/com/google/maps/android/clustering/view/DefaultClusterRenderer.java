// Stand-in for maps-utils' DefaultClusterRenderer: puts one marker for each item into its cluster
// manager's marker collection, calling the hooks that a subclass overrides before and after each
// marker is made. The stand-in map draws nothing, so items are not grouped into clusters.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private final ClusterManager<T> clusterManager;
    private final Map<T, Marker> itemMarkers = new HashMap<T, Marker>();
    private final Map<Marker, T> markerItems = new HashMap<Marker, T>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    /** Called before an item's marker is made; a subclass sets the marker's icon, title... here. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Called once an item's marker is on the map. */
    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /** The item that a marker stands for, or null. */
    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    /** Makes a marker for each item that has none yet. */
    public void render(Collection<T> items) {
        for (T item : items) {
            if (!itemMarkers.containsKey(item)) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition());
                onBeforeClusterItemRendered(item, options);
                Marker marker = clusterManager.getMarkerCollection().addMarker(options);
                itemMarkers.put(item, marker);
                markerItems.put(marker, item);
                onClusterItemRendered(item, marker);
            }
        }
    }
}
