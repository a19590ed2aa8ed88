/*
 * Shows one tour route as a map with a sliding details panel. The route comes from saved state or
 * from an authenticated API request; onContentReady then fills the panel, decodes the route
 * polyline into routePoints and adds a child MapFragment. onMapReady draws those points and calls
 * onLoaderFinished, which places start, stop and finish markers and fits the camera to them. A
 * panel slide listener shrinks or grows the map's bottom padding as the panel moves. tourRoute,
 * googleMap, markerPlaces, isPanelAnchored and initialMapPadding are shared across these callbacks
 * and survive recreation through onSaveInstanceState.
 */
package ro.dornevik.main.controllers.places;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.MapInfoWindowAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.MapTypes;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.MapUtils;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.models.api.Profile;
import ro.dornevik.main.models.api.ProfileGroup;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;
import ro.dornevik.main.views.linked_package.EVLinkedPackageItemView;
import ro.dornevik.main.views.linked_package.EVLinkedPackageLabelView;
import ro.dornevik.main.views.tour_route.EVTourRouteListItemView;
import ro.dornevik.main.views.tour_route.TourRouteDetailsPanel;

public class TourRouteFragment extends BaseContentFragment implements OnMapReadyCallback {

    private static final String LOG_TAG = "a";

    /**
     * Null until the API response arrives or the saved state is restored; most handlers return
     * early while it is null.
     */
    private Place2 tourRoute = null;

    private GoogleMap googleMap;
    private MapFragment mapFragment;

    private List<LatLng> routePoints;
    private LatLngBounds routeBounds;
    private Marker selectedMarker;

    /**
     * Maps each added marker to its resolved Place3 for the info window adapter and the info
     * window click. A non-null value also marks that markers were already built.
     */
    private HashMap<Marker,Place3> markerPlaces;
    /**
     * Starts true and is only ever set to false here, once the panel collapses or expands, unless
     * restored from saved state.
     */
    private boolean isPanelAnchored = true;
    /**
     * -1 means not yet measured; it is set once to half the map view's height and then kept.
     */
    private int initialMapPadding = -1;
    private TourRouteDetailsPanel tourRouteView;
    private EVAddToCollectionTitleView addToCollectionView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tour_route;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The three values are saved only together with the route. If the route was null,
        // restoring yields the Bundle defaults false and 0 instead of the field initializers.
        if (tourRoute != null) {
            outState.putSerializable("item_tourist_route", tourRoute);
            outState.putBoolean("is_sliding_panel_anchored", isPanelAnchored);
            outState.putInt("initial_map_padding", initialMapPadding);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tour_route, menu);

        EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        // Final copy captured by the share runnable, which passes it to DeepLinkShare.
        final EVActionBarButton shareButtonFinal = shareButton;

        shareButton.apply(AppDefaults.ActionButtonIcons.share());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                // Taps before the route has loaded do nothing.
                if (tourRoute == null) {
                    return;
                }
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    DeepLinkShare.shareItem(contentType, tourRoute, activity, shareButtonFinal);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            tourRoute = (Place2) savedInstanceState.getSerializable("item_tourist_route");
            isPanelAnchored = savedInstanceState.getBoolean("is_sliding_panel_anchored");
            initialMapPadding = savedInstanceState.getInt("initial_map_padding");
        }

        setHasOptionsMenu(true);
        // The title view is created only once and reused if onCreate runs again on the same
        // instance.
        if (addToCollectionView == null) {
            addToCollectionView = new EVAddToCollectionTitleView(getContext());
        }

        addToCollectionView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (tourRoute != null) {
                    BoardsPopupController popupController = new BoardsPopupController();
                    // The provider returns null while the fragment is detached or its activity is
                    // finishing.
                    popupController.show(addToCollectionView, new BoardsPopupController.ActivityProvider() {
                        @Override
                        public Activity getActivity() {
                            final Activity parentActivity = TourRouteFragment.this.getActivity();
                            if (parentActivity == null || parentActivity.isFinishing()) {
                                return null;
                            }

                            return parentActivity;
                        }
                    }, tourRoute, null);

                }
            }
        });
        setCustomTitleView(addToCollectionView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Activity activity = getActivity();
        tourRouteView = new TourRouteDetailsPanel(contentView, activity);

        // A restored route skips the network request entirely.
        if (tourRoute == null) {
            ApiQuery query = new ApiQuery(contentType, itemFilter, itemId);
            ApiRequest apiRequest = ApiRequest.Builder.get(query.signedUrl()).authenticate().setCallback(new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(JSONObject jsonResponse, boolean isCache) {
                    // A "place" object takes precedence over "service". If neither key exists,
                    // tourRoute stays null and showContent is not called.
                    if (jsonResponse.has("place")) {
                        tourRoute = new Place2(jsonResponse.optJSONObject("place"));
                        showContent();
                    } else if (jsonResponse.has("service")) {
                        tourRoute = new Place2(jsonResponse.optJSONObject("service"));
                        showContent();
                    }

                    if (tourRoute != null) {
                        TrackingHelper.trackSimpleEvent(TrackingTypes.ScreenCategory.PROFILE, tourRoute.getId(), null);
                    }
                }

                @Override
                public void onError(String message) {
                    showErrorPage();
                }

                @Override
                public void onNetworkFailure() {
                    showNoInternetPage();
                }
            }).build();

            // Existing loaders are cleared first, so only this request remains registered.
            clearLoaders();
            addLoader(apiRequest);
        } else {
            clearLoaders();
        }

        tourRouteView.getSlidingLayout().addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Logger.log(LOG_TAG, "onPanelSlide, offset " + slideOffset);
                if (googleMap == null) {
                    return;
                }
                // While anchored with a known padding, offsets from 0 to 0.5 scale padding
                // linearly and 0.5 or more gives the full value. For example, with
                // initialMapPadding 400, an offset of 0.25 gives 0.25 * 2 * 400 = 200 pixels.
                if (isPanelAnchored && initialMapPadding > 0) {
                    if (slideOffset >= 0.5f) {
                        googleMap.setPadding(0, 0, 0, initialMapPadding);
                    } else {
                        int currentMapPadding = (int) (slideOffset * 2f * initialMapPadding);
                        googleMap.setPadding(0, 0, 0, currentMapPadding);
                    }
                } else {
                    googleMap.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                switch (newState) {
                    case ANCHORED:
                        Logger.log(LOG_TAG, "onPanelAnchored");
                        break;
                    case COLLAPSED:
                        Logger.log(LOG_TAG, "onPanelCollapsed");
                        // Moving the anchor to 1.0, the fully expanded position, stops the panel
                        // from resting midway again, and the slide listener now keeps padding at
                        // 0.
                        isPanelAnchored = false;
                        tourRouteView.getSlidingLayout().setAnchorPoint(1.0f);

                        // Refits the camera to routeBounds with 50 pixels of padding when both it
                        // and the map are set.
                        if (routeBounds != null && googleMap != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 50));
                        }
                        break;
                    case EXPANDED:
                        Logger.log(LOG_TAG, "onPanelExpanded");
                        isPanelAnchored = false;
                        tourRouteView.getSlidingLayout().setAnchorPoint(1.0f);
                        break;
                    case HIDDEN:
                        Logger.log(LOG_TAG, "onPanelHidden");
                        break;
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

	public List<LatLng> getRoutePoints() {
		return routePoints;
	}

	public void setRoutePoints(List<LatLng> routePoints) {
		this.routePoints = routePoints;
	}

    @Override
    protected void onContentReady() {
        if (tourRoute == null) {
            return;
        }

        // The decoded points are drawn later, in onMapReady.
        if (tourRoute.getPkey() != null) {
            setRoutePoints(MapUtils.decodePolyline(tourRoute.getPkey()));
        }

        if (tourRoute.getNetworks() != null) {
            // Each network entry gets a row: a Place3 opens a map fragment for itself, and a
            // Place2 follows its own action.
            for (final Serializable item : tourRoute.getNetworks()) {
                EVTourRouteListItemView parsedItemView = new EVTourRouteListItemView(getActivity().getApplicationContext());

                if (item instanceof Place3) {
                    parsedItemView.bindRoute((Place3) item);
                } else if (item instanceof Place2) {
                    parsedItemView.bindPlace((Place2) item);
                }

                tourRouteView.getTourRouteDetails().addView(parsedItemView);

                parsedItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        if (item instanceof Place3) {
                            activity.showFragment(MapTypes.newInstance(item), false);
                        } else if (item instanceof Place2) {
                            activity.handleAction(((Place2) item).getAction());
                        }
                    }
                });
            }
        }

        // A null description hides the whole description block instead of showing empty text.
        if (tourRoute.getDescription() == null) {
            tourRouteView.getDescriptionWrapper().setVisibility(View.GONE);
        } else {
            tourRouteView.getDescription().setText(tourRoute.getDescription());
        }

        tourRouteView.getHeaderImage().setImageURI(Uri.parse(tourRoute.getLogoUrl()));
        tourRouteView.getHeaderName().setText(tourRoute.getName());
        tourRouteView.getHeaderType().setText(tourRoute.getCategoryLabels());

        if (tourRoute.getLinkedProfiles() != null) {
            // Each group adds a label row followed by one tappable row per profile, all in the
            // same details container.
            for (final ProfileGroup group : tourRoute.getLinkedProfiles()) {
                EVLinkedPackageLabelView labelView = new EVLinkedPackageLabelView(getActivity().getApplicationContext());
                labelView.bind(group);

                tourRouteView.getTourRouteDetails().addView(labelView);

                for (final Profile profile : group.getProfiles()) {
                    EVLinkedPackageItemView linkedProfileView = new EVLinkedPackageItemView(getActivity().getApplicationContext());
                    linkedProfileView.bind(profile);

                    tourRouteView.getTourRouteDetails().addView(linkedProfileView);
                    linkedProfileView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EVMainActivity activity = (EVMainActivity) getActivity();
                            if (activity != null) {
                                activity.handleAction(profile.getAction());
                            }
                        }
                    });

                }
            }
        }

        // The map is attached before showContent, so it can be ready once the content is visible.
        runLoaders();
        showContent();
    }

    private void runLoaders() {
        if (mapFragment == null) {
            // Reuses a MapFragment already in map_wrapper, such as one restored by the child
            // fragment manager, before creating a new one.
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_wrapper);
        }
        if (mapFragment == null) {
            Activity activity = getActivity();
            if (activity != null) {
                mapFragment = MapFragment.newInstance();
                final MapFragment mapFragmentFinal = mapFragment;
                // commitAllowingStateLoss does not throw if the state has already been saved.
                getChildFragmentManager().beginTransaction().add(R.id.map_wrapper, mapFragmentFinal).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Ensures mapFragment is set, since getView is called on it just below.
        runLoaders();

        if (googleMap != null) {
            this.googleMap = googleMap;

            // The my-location layer is enabled only when the permission check returns 0.
            if (StoragePermissions.checkLocationPermission() == 0) {
                this.googleMap.setMyLocationEnabled(true);
            }
        }

        final View mapView = mapFragment.getView();
        // Runs after the view is laid out, so getMeasuredHeight is real. For example, a 1200-pixel
        // map gives 600 pixels of padding while the panel is anchored.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (initialMapPadding < 0) {
                    initialMapPadding = mapView.getMeasuredHeight() / 2;
                }
                TourRouteFragment.this.googleMap.setPadding(0, 0, 0, isPanelAnchored ? initialMapPadding : 0);
            }
        });

        PolylineOptions polylineOptions = new PolylineOptions();
        // The polyline is 5 pixels wide in the app's primary color and is added only when points
        // were decoded.
        polylineOptions.width(5);
        polylineOptions.color(getResources().getColor(R.color.primary_color));

        if (getRoutePoints() != null) {
            for (LatLng latLng : getRoutePoints()) {
                polylineOptions.add(latLng);
            }

            this.googleMap.addPolyline(polylineOptions);
        }

        onLoaderFinished();
    }

    private void onLoaderFinished() {
        // Returns when there is nothing to mark or markers were already built, so repeated
        // map-ready calls add no duplicates.
        if (tourRoute == null || tourRoute.getNetworks() == null || tourRoute.getNetworks().size() <= 0) {
            return;
        }

        if (markerPlaces != null) {
            return;
        }

        markerPlaces = new HashMap<Marker, Place3>();

        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The marker is looked up in markerPlaces, and only places with an id are opened.
                Place3 place = markerPlaces.get(marker);
                if (place.getId() != null) {
                    ((EVMainActivity)getActivity()).openContent(ResourceTypes.ResourceType.PLACE, null, place.getId(), place.getName(), null, false);
                }
            }
        });
        MapInfoWindowAdapter map = new MapInfoWindowAdapter(getActivity().getApplicationContext());
        // This horizontal offset is used both in each info window anchor and when recentering on a
        // clicked marker.
        final int distance = map.getDistanceToCompensate();

        // The markers will be grouped in this bounds
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        int markersCount = 0;
        int includedMarkersCount = 0;
        Bitmap placeIcon = DrawableTinter.getTintedBitmap(R.drawable.place_marker, getResources().getColor(R.color.primary_color));
        markersCount = tourRoute.getNetworks().size();
        // A route with one entry gets a single marker with the tinted icon and no start or finish
        // styling.
        if (markersCount < 2) {
            // We have a single place in the tour route
            Object place = tourRoute.getNetworks().get(0);

            Place3 realPlace;
            if (place instanceof Place2) {
                realPlace = ((Place2) place).getLocation();
            } else {
                realPlace = (Place3) place;
            }

            boundsBuilder.include(realPlace.getLatLng());
            includedMarkersCount++;

            addPlaceMarker(0, realPlace, placeIcon, distance);
        } else {
            // Start
            Object place = tourRoute.getNetworks().get(0);

            Place3 realPlace;
            if (place instanceof Place2) {
                realPlace = ((Place2) place).getLocation();
            } else {
                realPlace = (Place3) place;
            }

            boundsBuilder.include(realPlace.getLatLng());
            includedMarkersCount++;

            Bitmap pointPlaceIcon = BitmapFactory.decodeResource(getResources(), R.drawable.place_marker_start);
            addPlaceMarker(0, realPlace, pointPlaceIcon, distance);

            // Stops
            for (int i=1;i<tourRoute.getNetworks().size()-1;i++) {
                place = tourRoute.getNetworks().get(i);
                realPlace = null;
                if (place instanceof Place2) {
                    realPlace = ((Place2) place).getLocation();
                } else if (place instanceof Place3) {
                    realPlace = (Place3) place;
                }

                if (realPlace != null) {
                    boundsBuilder.include(realPlace.getLatLng());
                    includedMarkersCount++;

                    addPlaceMarker(i, realPlace, placeIcon, distance);
                }
            }

            // Finish
            int finishIndex = tourRoute.getNetworks().size() - 1;
            place = tourRoute.getNetworks().get(finishIndex);

            if (place instanceof Place2) {
                realPlace = ((Place2) place).getLocation();
            } else {
                realPlace = (Place3) place;
            }

            boundsBuilder.include(realPlace.getLatLng());
            includedMarkersCount++;

            pointPlaceIcon = BitmapFactory.decodeResource(getResources(), R.drawable.place_marker_finish);
            addPlaceMarker(finishIndex, realPlace, pointPlaceIcon, distance);
        }

        map.setLocationMap(markerPlaces);
        googleMap.setInfoWindowAdapter(map);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Tapping the selected marker again hides its info window and clears the
                // selection; any other marker becomes selected.
                if (selectedMarker != null && marker.equals(selectedMarker)) {
                    marker.hideInfoWindow();
                    selectedMarker = null;
                } else {
                    marker.showInfoWindow();
                    selectedMarker = marker;
                }

                final Projection projection = googleMap.getProjection();
                final LatLng markerLatLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

                final Point markerPoint = projection.toScreenLocation(markerLatLng);
                // Centering on a point one sixth of the screen height above the marker moves the
                // marker lower on screen. For example, on an 1800-pixel screen the target is 300
                // pixels above it and shifted right by the offset.
                final Point targetPoint = new Point(markerPoint.x + distance, markerPoint.y - ScreenInfo.getInstance().getHeight() / 6);
                final LatLng targetLatLng = projection.fromScreenLocation(targetPoint);

                final CameraUpdate center =
                        CameraUpdateFactory.newLatLng(targetLatLng);

                googleMap.animateCamera(center, 300, null);

                // Returning true consumes the click, so the map's default centering and info
                // window handling do not run on top of this.
                return true;
            }
        });

        if (includedMarkersCount > 0) {
            final LatLngBounds bounds = boundsBuilder.build();
            // A one-shot listener defers fitting the bounds with 50 pixels of padding until the
            // map reports its first camera change, then removes itself.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    googleMap.setOnCameraChangeListener(null);
                }
            });
        } else {
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // The fallback centers on the app's configured city coordinates at zoom 14,
                    // also once only.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(EVAppController.getInstance().getAppSettings().getCityLat(), EVAppController.getInstance().getAppSettings().getCityLng()), 14f));
                    googleMap.setOnCameraChangeListener(null);
                }
            });
        }
    }

    private void addPlaceMarker(int placeIndex, Place3 place, Bitmap placeIcon, int distance) {
        // The anchor shifts the info window right by distance relative to the icon width. For
        // example, a distance of 30 and a width of 60 give 30/60 + 0.5 = 1.0, the icon's right
        // edge; the vertical -0.1 places the window just above the icon.
        final float anchor = ((float)distance/placeIcon.getWidth()) + 0.5f;
        final BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(placeIcon);
        Marker newMarker = null;

        // Title and snippet come from the original network entry at placeIndex, while the position
        // comes from the resolved Place3. A Place2 shows its name and address, and a Place3 shows
        // its address as the title.
        Object finalPlace = tourRoute.getNetworks().get(placeIndex);
        if (finalPlace instanceof Place2) {
            Place2 finalPlace2 = (Place2) finalPlace;
            newMarker = googleMap.addMarker(new MarkerOptions()
                    .position(place.getLatLng())
                    .title(finalPlace2.getName())
                    .snippet(finalPlace2.getLocation().getAddress())
                    .icon(markerIcon)
                    .infoWindowAnchor(anchor, (float) -0.1));
            newMarker.setVisible(true);
        } else if (finalPlace instanceof Place3) {
            Place3 finalPlace3 = (Place3) finalPlace;
            newMarker = googleMap.addMarker(new MarkerOptions()
                    .position(place.getLatLng())
                    .title(finalPlace3.getAddress())
                    .icon(markerIcon)
                    .infoWindowAnchor(anchor, (float) -0.1));
            newMarker.setVisible(true);
        }


        if (newMarker != null) {
            // The resolved location, not the original entry, is stored for the info window adapter
            // and click lookup.
            markerPlaces.put(newMarker, place);
        }
    }
}
