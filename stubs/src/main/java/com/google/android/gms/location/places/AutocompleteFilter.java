// Stand-in for Google Places' AutocompleteFilter and its Builder: the place type and country that
// predictions are limited to. Predictions never come here, so nothing reads them back.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static final int TYPE_FILTER_ADDRESS = 2;

    public static class Builder {
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public Builder setCountry(String country) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
