/*
 * Shows places on a Google Map and reloads them from the server each time the camera settles, with
 * a footer card for the tapped marker. Buttons in a custom title view switch the map between
 * normal, satellite and hybrid display. Each camera-idle event schedules a request for the visible
 * bounds and zoom 500 ms later, and a new camera move cancels it. The response replaces
 * itemsToShow, and the map is then cleared and redrawn with one marker per Place2. markerItems
 * links markers back to places, while currentItem and selectedMarker track the one highlighted
 * marker and its footer; the saved-instance bundle carries this state across recreation.
 */
package ro.dornevik.main.controllers;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.location.LocatedItem;
import ro.dornevik.main.views.map.EVMapTitleView;
import ro.dornevik.main.views.place.PlaceListItemMinimalHolder;

public class AdaptiveMapFragment extends Fragment implements OnMapReadyCallback {

    private static final String LOG_TAG = "a";

    private EVMapTitleView titleView;
    
    /**
     * Zoom used only for the first camera move. newInstance sets it and saved state restores it;
     * it does not follow the user's own zooming.
     */
    private float zoomLevel;
    private MapTypes.MapType mapType;
    /**
     * Set once the camera has been moved to the selected location or city, so
     * moveToInitialPosition runs only the first time the map is ready.
     */
    private boolean initialPositionSet;
    /**
     * Latest parsed results. addItemMarkers gives a marker only to Place2 entries and skips any
     * other type.
     */
    private ArrayList<Object> itemsToShow;
    /**
     * Place whose footer is shown. It is cleared when the footer is closed, when its marker is
     * tapped again, or when it is missing from newly drawn results.
     */
    private Place2 currentItem;

    private MapFragment mapFragment;
    private SwipeRefreshLayout swipeLayout;
    private GoogleMap googleMap;
    /**
     * Maps each marker on the map to its place. It is emptied together with googleMap.clear(), so
     * removed markers never resolve to a place.
     */
    private HashMap<Marker, Place2> markerItems;

    private RelativeLayout footerLayout;
    private PlaceListItemMinimalHolder placeView;

    /**
     * The marker drawn with the selected icon, kept paired with currentItem so its icon can be
     * reset later.
     */
    private Marker selectedMarker;

    /**
     * Main-thread handler plus the delayed reload it holds; keeping the Runnable lets a camera
     * move cancel it.
     */
    private Handler handler;
    private Runnable pendingRefresh;

    /**
     * A null or empty zoom falls back to "7": "12.5" gives 12.5f, while null gives 7f. A
     * non-numeric string makes parseFloat throw NumberFormatException.
     */
    public static AdaptiveMapFragment newInstance(String zoom) {
        AdaptiveMapFragment fragment = new AdaptiveMapFragment();
        zoom = (zoom != null && !zoom.isEmpty())?zoom:"7";
        fragment.zoomLevel = Float.parseFloat(zoom);

        Logger.d(LOG_TAG, "created map with zoom level " + zoom);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        outstate.putSerializable("map_type", this.mapType);
        outstate.putFloat("zoom_level", this.zoomLevel);
        outstate.putSerializable("items_to_show", this.itemsToShow);
        outstate.putBoolean("initial_position_set", this.initialPositionSet);
        outstate.putSerializable("current_shown_item", this.currentItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());
        markerItems = new HashMap<>();

        // Restored values take precedence over the zoom set in newInstance. A fresh start uses the
        // normal map type and still needs the first camera move.
        if (savedInstanceState != null) {
            this.mapType = (MapTypes.MapType)savedInstanceState.getSerializable("map_type");
            this.zoomLevel = savedInstanceState.getFloat("zoom_level");
            this.itemsToShow = (ArrayList<Object>)savedInstanceState.getSerializable("items_to_show");
            this.initialPositionSet = savedInstanceState.getBoolean("initial_position_set");
            this.currentItem = (Place2) savedInstanceState.getSerializable("current_shown_item");
        } else {
            this.mapType = MapTypes.MapType.NORMAL;
            this.initialPositionSet = false;
        }

        // The title view is built once per instance, and onResume hands it to the activity.
        if (titleView == null) {
            titleView = new EVMapTitleView(getContext());
        }

        titleView.setMapType(this.mapType);

        // The field is updated first. updateMapType applies it at once if the map is ready;
        // otherwise onMapReady applies it later. The title view is then told which type is active.
        titleView.getNormalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapTypes.MapType.NORMAL;
                updateMapType();

                titleView.setMapType(mapType);
            }
        });

        titleView.getSatelliteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapTypes.MapType.SATELLITE;
                updateMapType();

                titleView.setMapType(mapType);
            }
        });

        titleView.getHybridButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapTypes.MapType.HYBRID;
                updateMapType();

                titleView.setMapType(mapType);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity activity = (EVMainActivity)getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.setCustomTitle(titleView);
            activity.setDisplayHomeAsUp(true);
            activity.setMenuEnabled(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_adaptive_map, container, false);

        swipeLayout = (SwipeRefreshLayout)result.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary_color));
        // Pull-to-refresh is disabled. The spinner only signals that a bounds reload is pending or
        // in flight.
        swipeLayout.setEnabled(false);

        footerLayout = (RelativeLayout)result.findViewById(R.id.popup_footer);
        // A single card reused for every selected place; showItemFooter rebinds it each time.
        placeView = new PlaceListItemMinimalHolder(getContext(), container);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Dips are converted to pixels for the screen density: 15dp becomes 30px at density 2.0.
        int plMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int pmMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

        // Leaves 35dp on the left and right and 15dp above and below the card.
        layoutParams.setMargins(pmMargin, plMargin, pmMargin, plMargin);
        footerLayout.addView(placeView.itemView, layoutParams);

        int closeButtonSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        int mlButtonMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        int mtButtonMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        FrameLayout closeButtonContainer = new FrameLayout(getContext());
        closeButtonContainer.setBackgroundResource(R.drawable.ev_white_oval);

        // The oval resource may inflate as different drawable classes, so each known type is
        // recoloured through its own API. Any other type keeps its resource colour.
        Drawable bc = closeButtonContainer.getBackground();
        if (bc instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable)bc;
            Paint paint = shapeDrawable.getPaint();
            paint.setColor(getResources().getColor(R.color.primary_color));
        } else if (bc instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable)bc;
            gradientDrawable.setColor(getResources().getColor(R.color.primary_color));
        } else if(bc instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable)bc;
            colorDrawable.setColor(getResources().getColor(R.color.primary_color));
        }

        // A 30dp square pinned to the top-right corner, 5dp from the top and 25dp from the right.
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
        closeButtonParams.setMargins(0, mtButtonMargin, mlButtonMargin, 0);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ImageView closeButton = new ImageView(getContext());
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setBackgroundResource(R.drawable.ev_white_oval);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageDrawable(DrawableTinter.tint(R.drawable.close_modal, getResources().getColor(R.color.primary_color)));

        // The 1dp inset lets the primary-coloured container show as a thin ring around the white
        // button.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams customButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        customButtonParams.setMargins(margin, margin, margin, margin);
        closeButtonContainer.addView(closeButton, customButtonParams);

        Drawable c = closeButton.getBackground();
        if (c instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable)c;
            Paint paint = shapeDrawable.getPaint();
            paint.setColor(Color.parseColor("#FFFFFF"));
        } else if (c instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable)c;
            gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        } else if(c instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable)c;
            colorDrawable.setColor(Color.parseColor("#FFFFFF"));
        }

        // Closing resets the highlighted marker's icon and clears currentItem, so a recreated view
        // or the next redraw starts without a footer.
        closeButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFooter();
                if (selectedMarker != null) {
                    selectedMarker.setIcon(getDefaultMarkerIcon());
                    selectedMarker = null;
                }

                currentItem = null;
            }
        });

        footerLayout.addView(closeButtonContainer, closeButtonParams);

        // Shows the footer again for a place kept across recreation. footerLayout must already be
        // assigned before showItemFooter or hideFooter run.
        if (currentItem == null) {
            hideFooter();
        } else {
            showItemFooter(currentItem);
        }

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addMapFragment();
    }

    /**
     * Looks up an existing child map first, so a map restored by the child FragmentManager is
     * reused. A new one is added only when none exists and an activity is attached. onPlacesLoaded
     * calls this again.
     */
    private void addMapFragment() {
        if (mapFragment == null) {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_placeholder);
        }
        if (mapFragment == null && getActivity() != null) {
            mapFragment = MapFragment.newInstance();

            getChildFragmentManager().beginTransaction()
                    .add(R.id.map_placeholder, mapFragment)
                    .commit();
        }
    }

    /**
     * Does nothing until onMapReady stores the map. Any value other than the three listed falls
     * back to the normal type.
     */
    private void updateMapType() {
        if (googleMap == null) {
            return;
        }

        switch (mapType) {
            case NORMAL:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            break;
            case SATELLITE:
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            break;
            case HYBRID:
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            break;
            default:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            break;
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        Logger.d(LOG_TAG, "onMapReady");
        if (googleMap == null) return;

        this.googleMap = googleMap;

        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The my-location layer is enabled only with permission granted, because
        // GoogleMap.setMyLocationEnabled throws SecurityException without it.
        if (StoragePermissions.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

        updateMapType();
        // Any camera movement hides the spinner and cancels a reload that has not started, so a
        // pan in progress does not load the region it is leaving.
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                swipeLayout.setRefreshing(false);
                
                if (pendingRefresh != null) {
                    handler.removeCallbacks(pendingRefresh);
                }
            }
        });

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Zoom and bounds are captured now, so the delayed request uses the region where
                // the camera stopped.
                final float zoom = googleMap.getCameraPosition().zoom;
                final LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                swipeLayout.setRefreshing(true);
                // Replacing an older pending reload means a burst of idle events yields a single
                // request, sent 500 ms after the last one.
                if (pendingRefresh != null) {
                    handler.removeCallbacks(pendingRefresh);
                }

                // reload only once the camera has been idle for a short while
                pendingRefresh = new Runnable() {
                    @Override
                    public void run() {
                        loadPlacesInBounds(zoom, latLngBounds);
                    }
                };

                handler.postDelayed(pendingRefresh, 500);
            }
        });

        // When state has been restored the flag is already true, and the camera is left where it
        // is.
        if (!initialPositionSet) {
            moveToInitialPosition();
        }

        // Redraws any items kept from before, without sending a request.
        showPreviousItems();
    }

    /**
     * Centres on the user's selected location, or on the selected city when none is set, at
     * zoomLevel. For example, with no selected location and zoom 7, the city's coordinates fill
     * the view at level 7.
     */
    private void moveToInitialPosition() {
        LocatedItem location = EVAppController.getInstance().getAppSettings().getSelectedLocation();
        LatLng defaultCoords = (location != null)?location.getLocation().getLatLng():EVAppController.getInstance().getAppSettings().getSelectedCity().getLatLng();

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoords, zoomLevel));

        initialPositionSet = true;
    }

    /**
     * Decodes the bitmap resource again on every call; it is used whenever a marker's icon is
     * swapped.
     */
    private BitmapDescriptor getDefaultMarkerIcon() {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.adaptive_map_marker_default));
    }

    private BitmapDescriptor getSelectedMarkerIcon() {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.adaptive_map_marker_selected));
    }

    private void showPreviousItems() {
        Logger.d(LOG_TAG, "showPreviousItems");
        clearMap();
        addItemMarkers();
    }

    /**
     * markerItems must be emptied along with the map so lookups never hit removed markers. The
     * footer hidden here is shown again by addItemMarkers if the current place is still present.
     */
    private void clearMap() {
        Logger.d(LOG_TAG, "clear map");
        googleMap.clear();
        markerItems.clear();
        hideFooter();
    }

    /**
     * Places are matched with equals. A reloaded place equal to currentItem keeps the selection,
     * and currentItem is replaced by the fresh instance.
     */
    private void addItemMarkers() {
        boolean currentItemContained = false;
        if (itemsToShow != null && itemsToShow.size() > 0) {
            for (int i = 0; i < itemsToShow.size(); i++) {
                Object item = itemsToShow.get(i);

                Place2 itemToShow;
                LatLng coordinates;

                if (item instanceof Place2) {
                    itemToShow = (Place2)item;
                    coordinates = itemToShow.getLocation().getLatLng();

                    // Uses the selected icon when this place equals currentItem, and the default
                    // icon otherwise.
                    Marker marker = googleMap.addMarker(new MarkerOptions().position(coordinates).title(itemToShow.getName()).icon(((currentItem != null && item.equals(currentItem))?getSelectedMarkerIcon():getDefaultMarkerIcon())));

                    if (currentItem != null && item.equals(currentItem)) {
                        this.currentItem = itemToShow;
                        this.selectedMarker = marker;
                        currentItemContained = true;
                    }

                    marker.setVisible(true);
                    markerItems.put(marker, itemToShow);
                }
            }

            // The listener is installed again on every redraw that has items. It reads the fields
            // at tap time, so it always sees the latest selection.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker selectedMarker) {

                    final Place2 place = markerItems.get(selectedMarker);
                    // Tapping the highlighted marker turns the selection off. Returning true
                    // suppresses the map's default camera move and info window.
                    if (currentItem != null && place.equals(currentItem)) {
                        hideFooter();
                        AdaptiveMapFragment.this.selectedMarker.setIcon(getDefaultMarkerIcon());
                        AdaptiveMapFragment.this.selectedMarker = null;
                        AdaptiveMapFragment.this.currentItem = null;
                        return true;
                    }

                    // Otherwise the previously highlighted marker goes back to the default icon
                    // before the tapped one is highlighted.
                    showItemFooter(place);
                    if (AdaptiveMapFragment.this.selectedMarker != null) {
                        AdaptiveMapFragment.this.selectedMarker.setIcon(getDefaultMarkerIcon());
                    }

                    AdaptiveMapFragment.this.selectedMarker = selectedMarker;
                    AdaptiveMapFragment.this.currentItem = place;

                    AdaptiveMapFragment.this.selectedMarker.setIcon(getSelectedMarkerIcon());

                    return true;
                }
            });
        }

        // The selection is dropped when the place is absent from the results. With a null or empty
        // list this always happens.
        if (!currentItemContained) {
            this.currentItem = null;
            this.selectedMarker = null;
        }

        if (this.currentItem == null) {
            hideFooter();
        } else {
            showItemFooter(currentItem);
        }
    }

    /**
     * Tapping either the footer background or the bound card forwards the place's action to the
     * activity and records a tap.
     */
    private void showItemFooter(final Place2 place) {
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.handleAction(place.getAction());
                    TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP, place.getId(), null);
                }
            }
        });

        placeView.bind(place, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.handleAction(place.getAction());
                    TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP, place.getId(), null);
                }
            }
        });

        footerLayout.setVisibility(View.VISIBLE);

        if (googleMap != null) {
            // This listener only removes itself after the first layout pass.
            footerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtils.removeLayoutListener(footerLayout, this);
                }
            });
        }

        // Every time the footer is shown is tracked, including re-shows after recreation or a
        // reload.
        TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, place.getId(), null);
    }

    private void hideFooter() {
        footerLayout.setVisibility(View.GONE);
    }

    /**
     * Puts the south-west and north-east corners plus the zoom into the scope, joined by '+'. For
     * example, bounds 44.1,26.0 to 44.5,26.3 at zoom 12 give
     * scope=in_bounds+44.1+26.0+44.5+26.3+12.0.
     */
    private void loadPlacesInBounds(final float zoom, LatLngBounds bounds) {
        String scope = "places/map.json?scope=in_bounds+" + String.valueOf(bounds.southwest.latitude)
                + "+" + String.valueOf(bounds.southwest.longitude)
                + "+" + String.valueOf(bounds.northeast.latitude)
                + "+" + String.valueOf(bounds.northeast.longitude)
                + "+" + String.valueOf(zoom);

        ApiRequest request = ApiRequest.Builder.get(UrlBuilder.getInstance().buildUrl(scope))
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, boolean isFromCache) {
                        // View work is posted to the main looper. It is skipped if the fragment is
                        // no longer added or has been detached.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded() || isDetached()) {
                                    return;
                                }

                                swipeLayout.setRefreshing(false);
                                onPlacesLoaded(response);
                            }
                        });
                    }

                    @Override
                    public void onNetworkFailure() {
                        Logger.d(LOG_TAG, "places request network failure");
                        // A failure only stops the spinner; the existing markers stay on the map.
                        stopRefreshingOnMainThread();
                    }

                    @Override
                    public void onError(String reason) {
                        Logger.d(LOG_TAG, "places request error " + reason);
                        stopRefreshingOnMainThread();
                    }
                })
                .build();

        request.start();
    }

    private void stopRefreshingOnMainThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !isDetached()) {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * A null response leaves the previous itemsToShow in place, and those items are then redrawn.
     */
    private void onPlacesLoaded(JSONObject response) {
        PlacesParser parser = null;
        if (response != null) {
            parser = new PlacesParser(response);
        }
        if (parser != null) {
            this.itemsToShow = parser.getItems();
        }

        // Makes sure a map child exists. If the map is not ready yet, the items are kept and
        // onMapReady draws them later.
        addMapFragment();

        if (googleMap == null || !isAdded()) {
            return;
        }

        clearMap();
        // With null items the map stays cleared with its footer hidden, and currentItem is left
        // unchanged.
        if (this.itemsToShow != null) {
            addItemMarkers();
        }
    }
}
