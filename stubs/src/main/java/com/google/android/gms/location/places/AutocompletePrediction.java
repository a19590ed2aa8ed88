// Stand-in for Google Places' AutocompletePrediction: a predicted place's id and text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    CharSequence getFullText(CharacterStyle matchStyle);
}
