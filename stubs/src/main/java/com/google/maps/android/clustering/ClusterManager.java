// Stand-in for maps-utils' ClusterManager: keeps the app's items and listeners, and has its renderer
// put a marker on the map for each item, in its marker collection, when cluster() runs or the camera
// comes to rest. The stand-in map draws nothing, so no items are grouped into clusters. A tap on an
// item's marker, or on its info window, goes to the app's item listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void cluster() {
        renderer.render(items);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        onClusterItemInfoWindowClickListener = listener;
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && onClusterItemInfoWindowClickListener != null) {
            onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }
}
