// Stand-in for Google Places' autocomplete screen: the intent builder names the screen, which no
// activity on this device answers, so the pick comes back cancelled; getStatus reads a cancelled
// status. Whatever answers the screen (a test, through the activity's pending result) hands the
// chosen place back as the extras name, address, lat and lng, which getPlace reads; else no place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE").putExtra("mode", mode);
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || intent.getStringExtra("address") == null) {
            return null;
        }
        final String name = intent.getStringExtra("name");
        final String address = intent.getStringExtra("address");
        final LatLng latLng = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
        return new Place() {
            public CharSequence getName() { return name; }
            public CharSequence getAddress() { return address; }
            public LatLng getLatLng() { return latLng; }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(Status.CANCELED, "Place picking cancelled");
    }
}
