// Stand-in for Google Maps' Projection: converts between positions and points of the map's view in
// the Web Mercator projection (a world 256 px wide at zoom 0, doubling with each zoom level), with
// the camera's target at the centre of the view's padded area.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE_SIZE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double centerX;
    private final double centerY;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        this.worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
    }

    /** A longitude's place across the world, from 0 (west) to 1 (east). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** A latitude's place down the world, from 0 (north) to 1 (south). */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (x(location.longitude) - x(camera.target.longitude)) * worldSize),
                (int) Math.round(centerY + (y(location.latitude) - y(camera.target.latitude)) * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(y(camera.target.latitude) + (point.y - centerY) / worldSize),
                longitude(x(camera.target.longitude) + (point.x - centerX) / worldSize));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
