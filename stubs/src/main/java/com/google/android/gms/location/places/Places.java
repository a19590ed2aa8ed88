// Stand-in for Google Places' entry point: its APIs and the GeoDataApi.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api<Object> GEO_DATA_API = new Api<Object>();

    public static final Api<Object> PLACE_DETECTION_API = new Api<Object>();

    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
