/*
 * Shows one Event2, Place2 or Place3 item on a Google map, with a title bar that switches between
 * normal, satellite and hybrid views, and a directions button. The item and the chosen map type
 * are saved with the instance state and restored in onCreate. The map itself is a child
 * MapFragment placed in map_placeholder. The map arrives through onMapReady, which stores it,
 * applies the current type and drops a marker centred on the item. Type changes made before the
 * map is ready are only recorded, then applied in onMapReady.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.views.map.EVMapTitleView;
import ro.dornevik.main.views.map.EVMapView;

public class MapTypes extends Fragment implements OnMapReadyCallback {

    /**
     * The item goes straight into a field, not into the fragment arguments, so after recreation it
     * survives only through onSaveInstanceState. Any Serializable is accepted, but only the three
     * model types are shown.
     */
    public static MapTypes newInstance(final Serializable item) {
        final MapTypes fragment = new MapTypes();
        fragment.item = item;
        return fragment;
    }

    /**
     * updateMapType turns each value into a GoogleMap map-type constant.
     */
    public enum MapType {
        NORMAL,
        SATELLITE,
        HYBRID
    }

    /**
     * Starts as NORMAL on a fresh start or is restored from "map_type". Each title button changes
     * it.
     */
    private MapType mapType;
    private EVMapTitleView titleView;

    //
    // Map itself
    //

    private MapFragment mapFragment;
    /**
     * Stays null until onMapReady; updateMapType does nothing while it is null.
     */
    private GoogleMap map;
    /**
     * Created once and reused whenever the view is recreated.
     */
    private EVMapView mapView;

    //
    // Data
    //

    private Serializable item;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("map_type", mapType);
        outState.putSerializable("item", item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start has no saved state, so it defaults to NORMAL. Otherwise the saved type and
        // item replace the current fields.
        if (savedInstanceState == null) {
            mapType = MapType.NORMAL;
        } else {
            mapType = (MapType) savedInstanceState.getSerializable("map_type");
            item = savedInstanceState.getSerializable("item");
        }

        // The title view is made once per fragment instance, so the button listeners below are
        // attached once.
        if (titleView == null) {
            titleView = new EVMapTitleView(getContext());
        }

        titleView.setMapType(mapType);
        // Each button does the same three things: store the type, apply it to the map if one
        // exists, and update the title highlight.
        titleView.getNormalButton()
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapType = MapType.NORMAL;
                updateMapType();

                titleView.setMapType(mapType);
            }
        });
        titleView.getSatelliteButton()
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapType = MapType.SATELLITE;
                updateMapType();

                titleView.setMapType(mapType);
            }
        });
        titleView.getHybridButton()
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapType = MapType.HYBRID;
                updateMapType();

                titleView.setMapType(mapType);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        //
        // Grab a reference to the parent activity
        //

        final EVMainActivity parentActivity = (EVMainActivity) getActivity();
        // The title view with the type buttons becomes the action bar title on every resume.
        if (parentActivity == null || parentActivity.isFinishing()) {
            return;
        }

        //
        // Set action bar details
        //

        parentActivity.setCustomTitle(titleView);
        parentActivity.setDisplayHomeAsUp(true);
        parentActivity.setMenuEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //
        // Create appropriate view
        //

        if (mapView == null && getActivity() != null) {

            // Built with the application context. Without an activity no map view is made and null
            // is returned.
            final Context context = getActivity().getApplicationContext();
            mapView = new EVMapView(context);
        }

        //
        // Show the details
        //

        if (mapView != null && item != null) {

            // Any value the item type does not provide stays null. For example, a Place2 passes
            // all three, and a Place3 with no getName() passes only an address and an image.
            String address = null, title = null, imageUrl = null;

            // Title, address and image come from a different source for each type. An Event2
            // provides no image URL.
            if (item instanceof Event2) {
                title = ((Event2) item).getName();
                address = ((Event2) item).getLocation().getAddress();

            } else if (item instanceof Place2) {

                title = ((Place2) item).getName();
                imageUrl = ((Place2) item).getLogoUrl();
                address = ((Place2) item).getLocation().getAddress();

            } else if (item instanceof Place3) {

                imageUrl = ((Place3) item).getLogoUrl();
                // Both branches read the same address. The name is used as the title only when it
                // is non-null.
                if (((Place3) item).getName() == null) {
                    address = ((Place3) item).getAddress();
                } else {
                    title = ((Place3) item).getName();
                    address = ((Place3) item).getAddress();
                }
            }

            // The directions listener reads the item when it is tapped, not when it is created
            // here.
            mapView.update(title, address, imageUrl, createDirectionsListener());
        }

        return mapView;
    }

    /**
     * Reads the item's coordinates at tap time and opens them in an external map app through an
     * ACTION_VIEW geo intent.
     */
    private View.OnClickListener createDirectionsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item == null) {
                    return;
                }

                String lat = null, lng = null;

                // Event2 and Place2 keep their coordinates on a location object, while Place3
                // exposes them directly.
                if (item instanceof Event2) {

                    lat = String.valueOf(((Event2) item).getLocation().getLat());
                    lng = String.valueOf(((Event2) item).getLocation().getLon());

                } else if (item instanceof Place2) {

                    lat = String.valueOf(((Place2) item).getLocation().getLat());
                    lng = String.valueOf(((Place2) item).getLocation().getLon());

                } else if (item instanceof  Place3) {

                    lat = String.valueOf(((Place3) item).getLat());
                    lng = String.valueOf(((Place3) item).getLon());
                }

                // Null only when the item is none of the three types. Otherwise they form a URI
                // such as geo:0,0?q=44.43,26.1, which asks the map app to search that point.
                if (lat == null || lng == null) {
                    return;
                }

                //
                // Create intent to show the location in an external application
                //

                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng));

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // If no installed app handles the geo intent, the tap does nothing and
                // startActivity is never reached.
                if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    return;
                }

                startActivity(intent);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the placeholder is in the fragment's view when the child
        // fragment is added.
        setupMapFragment();
    }

    private void setupMapFragment() {
        // After recreation the child fragment manager may already hold the map fragment, so it is
        // looked up before a new one is made.
        if (mapFragment == null) {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_placeholder);
        }
        if (mapFragment == null && getActivity() != null) {
            mapFragment = MapFragment.newInstance();

            // commit() runs asynchronously, so the fragment is not attached as soon as this
            // returns.
            getChildFragmentManager().beginTransaction().add(R.id.map_placeholder, mapFragment).commit();
        }
    }

    private void updateMapType() {
        // A type picked before the map exists is kept in mapType and applied later by onMapReady.
        if (map == null) {
            return;
        }

        switch (mapType) {
            case HYBRID:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case SATELLITE:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case NORMAL:
            // NORMAL and any unknown value both fall back to the normal map.
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Nothing is stored or shown for a null map.
        if (googleMap == null) {
            return;
        }

        //
        // Update map type
        //

        map = googleMap;
        // Turns off the map toolbar that Google Maps shows for a tapped marker.
        map.getUiSettings().setMapToolbarEnabled(false);
        // setMyLocationEnabled needs location permission, so both the location layer and its
        // button are enabled only when permission is granted.
        if (StoragePermissions.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }

        // Applies a type chosen before the map was ready.
        updateMapType();

        //
        // Set location center
        //

        LatLng latLng = null;

        // The centre comes from the same per-type coordinates as the directions intent. Any other
        // item leaves it null, and then no marker or camera move is made.
        if (item instanceof Event2) {
            latLng = new LatLng(((Event2) item).getLocation().getLat(), ((Event2) item).getLocation().getLon());

        } else if (item instanceof Place2) {
            latLng = new LatLng(((Place2) item).getLocation().getLat(), ((Place2) item).getLocation().getLon());

        } else if (item instanceof Place3) {
            latLng = new LatLng(((Place3) item).getLat(), ((Place3) item).getLon());
        }

        //
        // Center map
        //

        if (latLng != null) {

            // The marker is the place_marker drawable tinted with the app's primary colour.
            final Bitmap bitmap = DrawableTinter.getTintedBitmap(R.drawable.place_marker, getResources().getColor(R.color.primary_color));
            final MarkerOptions options = new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));

            map.addMarker(options);

            // Moves the camera straight to the item at zoom 17, with no animation.
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17f);
            map.moveCamera(cameraUpdate);
        }
    }
}
