// Stand-in for maps-utils' ClusterItem: an item that a ClusterManager puts on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
