// Stand-in for Google Maps' BitmapDescriptor: a marker's image. The stand-in map draws nothing, so
// the image is not kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
