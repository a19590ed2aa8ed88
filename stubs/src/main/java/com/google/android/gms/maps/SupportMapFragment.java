// Stand-in for Google Maps' SupportMapFragment: a fragment whose view is an empty frame (holding only
// the map's my-location button, which apps find by its tag and place in the frame), and whose
// map (a GoogleMap that draws nothing) goes to the app's OnMapReadyCallback on the main thread, after
// getMapAsync returns, as the real map does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout frame = new RelativeLayout(inflater.getContext());
        View myLocationButton = new View(inflater.getContext());
        myLocationButton.setTag("GoogleMapMyLocationButton");
        myLocationButton.setVisibility(View.GONE);
        frame.addView(myLocationButton);
        return frame;
    }

    /** A hook for tests (as the real map's older getMap()): the map, once handed to the app. */
    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A fragment taken away before this runs hands out no map.
                if (!isAdded()) {
                    return;
                }
                boolean first = map == null;
                if (first) {
                    map = new GoogleMap(getView());
                }
                callback.onMapReady(map);
                if (first) {
                    map.onLaidOut();
                }
            }
        });
    }
}
