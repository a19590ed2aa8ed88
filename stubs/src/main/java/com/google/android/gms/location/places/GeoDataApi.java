// Stand-in for Google Places' GeoDataApi: the client never connects here (Google Play services are
// not on this device), so predictions and place lookups answer "not connected", with no items.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public class GeoDataApi {

    private static Status notConnected() {
        return new Status(Status.API_NOT_CONNECTED, "Google Play services are not connected");
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>(
                new AutocompletePredictionBuffer(notConnected(), Collections.<AutocompletePrediction>emptyList()));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return new PendingResult<PlaceBuffer>(new PlaceBuffer(notConnected(), Collections.<Place>emptyList()));
    }
}
