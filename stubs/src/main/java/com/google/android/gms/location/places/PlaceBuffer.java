// Stand-in for Google Places' PlaceBuffer: the status of a place lookup and the places found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer implements Result {

    private final Status status;
    private final List<Place> places;

    public PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
    }
}
