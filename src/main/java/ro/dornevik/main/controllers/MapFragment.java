/*
 * A SupportMapFragment that, when nested inside a parent fragment implementing OnMapReadyCallback,
 * registers that parent to receive the GoogleMap once it is ready; newInstance is a plain factory
 * with no arguments.
 */
package ro.dornevik.main.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class MapFragment extends SupportMapFragment {
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Null when the map is added straight to an activity; then no callback is registered here.
        Fragment parentFragment = this.getParentFragment();

        // let the parent fragment receive the map when it is ready
        if (parentFragment != null && parentFragment instanceof OnMapReadyCallback) {
            getMapAsync((OnMapReadyCallback) parentFragment);
        }

        return v;
    }
}
