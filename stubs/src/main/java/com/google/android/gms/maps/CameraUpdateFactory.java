// Stand-in for Google Maps' CameraUpdateFactory: moves to a point (keeping or setting the zoom), or
// fits a box in the map's view with a padding, in the Web Mercator projection that Projection uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition camera = map.getCameraPosition();
                return new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, zoom, 0, 0);
            }
        };
    }

    /** Centres the box and takes the largest zoom at which it fits inside the padded view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                if (east < west) {
                    east += 1;
                }
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
                double scale = Math.min((map.getWidth() - 2 * padding) / ((east - west) * Projection.TILE_SIZE),
                        (map.getHeight() - 2 * padding) / ((south - north) * Projection.TILE_SIZE));
                return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)), 0, 0);
            }
        };
    }
}
