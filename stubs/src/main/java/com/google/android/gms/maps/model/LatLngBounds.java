// Stand-in for Google Maps' LatLngBounds: a box from its south-west to its north-east corner. The
// longitude range may cross the 180th meridian (west greater than east); the builder widens it the
// shorter way round to take in each point.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    private static boolean containsLongitude(double west, double east, double longitude) {
        return west <= east ? west <= longitude && longitude <= east : west <= longitude || longitude <= east;
    }

    /** Degrees from a to b going east, in [0, 360). */
    private static double eastward(double a, double b) {
        return ((b - a) % 360.0 + 360.0) % 360.0;
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            if (Double.isNaN(west)) {
                west = point.longitude;
                east = point.longitude;
            } else if (!containsLongitude(west, east, point.longitude)) {
                if (eastward(point.longitude, west) < eastward(east, point.longitude)) {
                    west = point.longitude;
                } else {
                    east = point.longitude;
                }
            }
            return this;
        }

        /** Throws IllegalStateException when no point was included. */
        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
