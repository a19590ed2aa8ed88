// Stand-in for Google Places' autocomplete screen: the intent builder names the screen, which no
// activity on this device answers, so the pick comes back cancelled; getStatus reads a cancelled
// status and getPlace no place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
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
        return null;
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(Status.CANCELED, "Place picking cancelled");
    }
}
