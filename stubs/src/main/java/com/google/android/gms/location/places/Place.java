// Stand-in for Google Places' Place: a place's name, address and position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
