// Stand-in for maps-utils' Cluster: a group of items shown as one marker.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();
}
