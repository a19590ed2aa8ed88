/*
 * Shows a list of places as clustered markers on a Google map, with loading, 404, no-internet and
 * no-item screens around it. onCreateView either starts an API request (loadPlaces) or, when
 * places were restored from saved state, goes straight to adding the child map fragment. A
 * successful response is parsed into items and then leads to addMapFragment. onMapReady sets up
 * the cluster manager, builds one marker per place, fits the camera to them and reveals the map.
 * The map type, filter, content type, page type and the place list are written to the
 * instance-state bundle and read back in onCreate, and the title view's three buttons switch the
 * map type.
 */
package ro.dornevik.main.controllers.place;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.MapInfoWindowAdapter;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.MapTypes;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.MapUtils;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.views.map.EVMapTitleView;

public class PlacesMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Child fragment that hosts the map; addMapFragment looks it up by container id or creates it.
     */
    private MapFragment mapFragment;
    /**
     * Null until onMapReady stores it, which is why updateMapType returns early before then.
     */
    private GoogleMap googleMap;
    /**
     * Created on the first onMapReady only; the null check there means listeners and markers are
     * set up once per fragment instance.
     */
    private ClusterManager<MapUtils.MapMarkerItem> clusterManager;
    /**
     * Marker whose info window is currently open; tapping the same marker again hides the window
     * and resets this to null.
     */
    private Marker selectedMarker;

    /**
     * These five views are the screens that the show methods switch between, one visible at a
     * time.
     */
    private RelativeLayout loadingLayout;
    private RelativeLayout mapLayout;
    private View error404View;
    private View errorNoInternetView;
    private View errorNoItemView;

    private ResourceTypes.ResourceType contentType;
    private String itemFilter;
    /**
     * Null means the places have not been loaded; onCreateView uses this to choose between a
     * request and reusing the list.
     */
    private ArrayList<Place3> items = null;
    /**
     * NORMAL on first creation, otherwise restored from the bundle; changed by the title view
     * buttons.
     */
    private MapTypes.MapType mapType;
    /**
     * Built once in onCreate and handed to the activity as its title on every onResume.
     */
    private EVMapTitleView titleView;
    private PageType pageType;

    //region constructor
    public PlacesMapFragment(){}

    /**
     * Android recreates fragments through the no-argument constructor, so after recreation these
     * three values come from the bundle read in onCreate rather than from here.
     */
    public PlacesMapFragment(final String itemFilter, final ResourceTypes.ResourceType contentType, final PageType pageType) {
        super();
        this.itemFilter = itemFilter;
        this.contentType = contentType;
        this.pageType = pageType;
    }

    /**
     * Kept only so it can be saved and restored with the other arguments.
     */
    public enum PageType {
        LIST_PACE_MAP,
        GROUP_PLACES_MAP
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();

        // The host activity must be an EVMainActivity; any other activity fails this cast.
        final EVMainActivity activity = (EVMainActivity) getActivity();

        // Detached or closing activity: skip the title and menu setup.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.setCustomTitle(titleView);
        activity.setDisplayHomeAsUp(true);
        activity.setMenuEnabled(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // A null bundle means a fresh creation, so only the default map type is set and the other
        // fields keep their constructor values.
        if (savedInstanceState == null) {
            mapType = MapTypes.MapType.NORMAL;
        } else {
            mapType = (MapTypes.MapType) savedInstanceState.getSerializable("map_type");
            itemFilter = savedInstanceState.getString("item_filter");
            contentType = (ResourceTypes.ResourceType) savedInstanceState.getSerializable("content_type");
            pageType = (PageType) savedInstanceState.getSerializable("page_type");
            // Bundle.getInt returns 0 when the key is absent, so a list saved as null (or empty)
            // comes back as null and onCreateView requests it again. For three places the keys
            // read are array_item_0, array_item_1 and array_item_2.
            final int size = savedInstanceState.getInt("array_size");

            if (size > 0) {
                items = new ArrayList<Place3>();

                for (int i = 0; i < size; i += 1) {
                    items.add((Place3) savedInstanceState.getSerializable("array_item_" + i));
                }
            }
        }

        // The title view persists across onCreate calls on the same instance, so it is only built
        // once.
        if (titleView == null) {
            titleView = new EVMapTitleView(getContext());
        }

        titleView.setMapType(this.mapType);

        // Each button stores the new type, applies it to the map (a no-op before the map is ready)
        // and then updates the title view's selection.
        titleView.getNormalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapType = MapTypes.MapType.NORMAL;
                updateMapType();
                titleView.setMapType(mapType);
            }
        });
        titleView.getSatelliteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapType = MapTypes.MapType.SATELLITE;
                updateMapType();
                titleView.setMapType(mapType);
            }
        });
        titleView.getHybridButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapType = MapTypes.MapType.HYBRID;
                updateMapType();
                titleView.setMapType(mapType);
            }
        });
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the keys onCreate reads; with a null list no size key is written, which restores
        // as null.
        if (items != null) {
            outState.putInt("array_size", items.size());

            for (int i = 0; i < items.size(); i += 1) {
                outState.putSerializable("array_item_" + i, items.get(i));
            }
        }

        outState.putSerializable("map_type", mapType);
        outState.putString("item_filter", itemFilter);
        outState.putSerializable("content_type", contentType);
        outState.putSerializable("page_type", pageType);
    }

    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container,
                        final Bundle savedInstanceState) {
        // Despite its name, this is the fragment's root view.
        final View context = inflater.inflate(R.layout.fragment_places_map, container, false);

        // Restored places skip the network and go straight to the map fragment.
        if (items == null) {
            loadPlaces();
        } else {
            addMapFragment();
        }

        // Tints the indeterminate spinner with the primary color.
        final Drawable drawable = ((ProgressBar) context.findViewById(R.id.loading_screen_progress_bar)).getIndeterminateDrawable();
        drawable.setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingLayout = (RelativeLayout) context.findViewById(R.id.loading_screen);
        mapLayout = (RelativeLayout) context.findViewById(R.id.map_screen);
        error404View = context.findViewById(R.id.error_404);
        errorNoInternetView = context.findViewById(R.id.error_no_internet);
        errorNoItemView = context.findViewById(R.id.error_no_item_found);

        // Always starts on the loading screen; only onMapReady switches to the map.
        showLoading();
        bindErrorButtons();

        return context;
    }

    /**
     * Every retry button goes back to the loading screen and repeats the request; the offline
     * button leaves this screen.
     */
    private void bindErrorButtons() {
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPlaces();
            }
        });

        // Shows the single retry button and hides the wrapper holding the offline buttons, yet
        // still binds those buttons below.
        final View singleRetry = errorNoInternetView.findViewById(R.id.button_retry_single);
        singleRetry.setVisibility(View.VISIBLE);
        errorNoInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.GONE);

        singleRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPlaces();
            }
        });

        errorNoInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPlaces();
            }
        });

        errorNoInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Clears the task stack above the offline activity, then finishes this activity so
                // Back does not return here.
                final Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
            }
        });
    }

    /**
     * Each show method makes exactly one of the five screens visible and hides the other four.
     */
    private void showLoading() {
        mapLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.GONE);
    }
    private void showMap() {
        mapLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.GONE);
    }
    protected void showError404() {
        mapLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.GONE);
    }
    protected void showNoInternet() {
        mapLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.VISIBLE);
        errorNoItemView.setVisibility(View.GONE);
    }

    /**
     * Unlike the other show methods, this one posts itself to the UI thread because it is called
     * straight from the request callback, and does nothing when the activity is gone or finishing.
     */
    private void showNoItemFound() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    error404View.setVisibility(View.GONE);
                    errorNoInternetView.setVisibility(View.GONE);
                    errorNoItemView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The lookup by container id finds a child already restored by the fragment manager, so a
     * second map is not added. A new one is created only when none exists and the fragment is
     * attached, and commitAllowingStateLoss lets the commit go through even after the state has
     * been saved, for example when a response arrives late.
     */
    private void addMapFragment() {
        if (mapFragment == null) {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_wrapper);
        }
        if (mapFragment != null || getActivity() == null) {
            return;
        }

        mapFragment = MapFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.map_wrapper, mapFragment).commitAllowingStateLoss();
    }

    //region map
    @Override
    public void onMapReady(final GoogleMap map) {
        // Stored before the activity check so updateMapType can use it whenever it is called
        // later.
        this.googleMap = map;

        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        addMapFragment();

        map.getUiSettings().setMapToolbarEnabled(false);

        // The my-location layer and its button are enabled only when location permission is
        // granted.
        if (StoragePermissions.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }

        // Applies a map type chosen before the map existed.
        updateMapType();

        if (clusterManager == null) {
            clusterManager = new ClusterManager<MapUtils.MapMarkerItem>(activity, map);
            clusterManager.setRenderer(new MapUtils.MarkerRenderer(activity.getApplicationContext(), map, clusterManager));

            // The cluster manager reclusters when the camera goes idle and routes info-window
            // clicks to its item listener.
            map.setOnCameraIdleListener(clusterManager);
            map.setOnInfoWindowClickListener(clusterManager);

            clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MapUtils.MapMarkerItem>() {
                @Override
                public void onClusterItemInfoWindowClick(MapUtils.MapMarkerItem mapMarkerItem) {
                    openPlaceItem(mapMarkerItem);
                }

                // The marker's tag holds the place id, which together with the title opens the
                // place detail; the tap is then tracked.
                public void openPlaceItem(MapUtils.MapMarkerItem mapMarkerItem) {
                    if (mapMarkerItem != null) {
                        final EVMainActivity evMainActivity = (EVMainActivity) getActivity();
                        evMainActivity.openContent(ResourceTypes.ResourceType.PLACE, null, mapMarkerItem.getTag(), mapMarkerItem.getTitle(), null, false);
                        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP, mapMarkerItem.getTag(), null);
                    }
                }
            });

            // Zoom in one level towards the tapped cluster
            clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapUtils.MapMarkerItem>() {
                @Override
                public boolean onClusterClick(final Cluster<MapUtils.MapMarkerItem> cluster) {
                    // Zooms one level in on the cluster, capped at the map's maximum. Example:
                    // zoom 20.5 with maximum 21 gives 21.5, clamped to 21.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            float zoomLevel = map.getCameraPosition().zoom + 1;

                            if (zoomLevel > map.getMaxZoomLevel()) {
                                zoomLevel = map.getMaxZoomLevel();
                            }

                            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), zoomLevel);
                            map.animateCamera(cameraUpdate);
                        }
                    });
                    // Returning true consumes the click, so the default marker handling does not
                    // also run.
                    return true;
                }
            });

            // Markers and camera fitting happen only for a non-empty list; otherwise the map is
            // shown empty at its default position.
            if (this.items != null && this.items.size() > 0) {
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                final HashMap<MapUtils.MapMarkerItem, Place3> tagMap = new HashMap<MapUtils.MapMarkerItem, Place3>();
                final MapInfoWindowAdapter adapter = new MapInfoWindowAdapter(activity.getApplicationContext());
                // Horizontal pixel offset supplied by the info-window adapter, used both to anchor
                // the window and to shift the camera.
                final int distanceToCompensate = adapter.getDistanceToCompensate();

                map.setOnMarkerClickListener(clusterManager);

                clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapUtils.MapMarkerItem>() {
                    @Override
                    public boolean onClusterItemClick(MapUtils.MapMarkerItem mapMarkerItem) {
                        return selectMarker(mapMarkerItem);
                    }

                    // Scans the rendered markers of the item collection for the one tagged with
                    // this item, then toggles its info window.
                    public boolean selectMarker(MapUtils.MapMarkerItem mapMarkerItem) {
                        for (final Marker itemMarker : clusterManager.getMarkerCollection().getMarkers()) {
                            if (itemMarker.getTag() == null || !(itemMarker.getTag() instanceof MapUtils.MapMarkerItem)){
                                continue;
                            }
                            if (mapMarkerItem.equals(itemMarker.getTag())) {

                                if (selectedMarker != null && itemMarker.equals(selectedMarker)) {
                                    itemMarker.hideInfoWindow();
                                    selectedMarker = null;
                                } else {
                                    itemMarker.showInfoWindow();
                                    selectedMarker = itemMarker;
                                }

                                // Shift the camera so that the info window fits on screen
                                final Projection projection = map.getProjection();
                                final Point projectedPoint = projection.toScreenLocation(new LatLng(itemMarker.getPosition().latitude, itemMarker.getPosition().longitude));

                                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(
                                        projection.fromScreenLocation(new Point(projectedPoint.x + distanceToCompensate, projectedPoint.y - ScreenInfo.getInstance().getHeight() / 6))
                                );
                                map.animateCamera(cameraUpdate, 300, null);

                                return true;
                            }
                        }

                        // No rendered marker matched, so false leaves the click to default
                        // handling.
                        return false;
                    }
                });

                int added = 0;

                Place3 item;

                // A single tinted bitmap is shared by every marker.
                Bitmap marker = DrawableTinter.getTintedBitmap(R.drawable.place_marker, getResources().getColor(R.color.primary_color));

                for (int i = 0; i < this.items.size(); i++) {
                    item = this.items.get(i);

                    // The info-window anchor is a fraction of the icon width, with 0.5 at its
                    // center. Example: an offset of 30 px on a 60 px wide icon gives 30/60 + 0.5 =
                    // 1.0, the icon's right edge, matching the camera shift in selectMarker.
                    float ratio = (float) distanceToCompensate / marker.getWidth();
                    ratio += 0.5;

                    final BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(marker);

                    Log.e("ratio", String.valueOf(ratio));

                    final LatLng itemLatLng = new LatLng(item.getLat(), item.getLon());

                    final MapUtils.MapMarkerItem mapMarkerItem = new MapUtils.MapMarkerItem(itemLatLng);
                    mapMarkerItem.setIcon(icon);
                    // A vertical anchor of -0.1 places the window slightly above the top of the
                    // icon.
                    mapMarkerItem.setInfoWindowAnchor(ratio, -0.1f);
                    mapMarkerItem.setTitle(item.getName());
                    // The place id is used as the tag, which openPlaceItem and tracking read back.
                    mapMarkerItem.setTag(item.getId());
                    // Lets the info-window adapter find the full Place3 for the marker it is
                    // drawing.
                    tagMap.put(mapMarkerItem, item);

                    clusterManager.addItem(mapMarkerItem);

                    // Grows the bounds so the camera can fit every place.
                    builder.include(itemLatLng);
                    added += 1;
                }

                adapter.setTagMap(tagMap);

                // Position the camera once, on the first camera change after layout
                if (added > 0) {
                    final LatLngBounds bounds = builder.build();

                    final int zoomPadding = 50;

                    googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, zoomPadding));
                            googleMap.setOnCameraChangeListener(null);
                        }
                    });
                } else {
                    googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(EVAppController.getInstance().getAppSettings().getSelectedCity().getLatLng(), 14));
                            googleMap.setOnCameraChangeListener(null);
                        }
                    });
                }

                // The map hands info-window rendering to the marker manager, which passes the item
                // collection's windows to the adapter.
                map.setInfoWindowAdapter(clusterManager.getMarkerManager());
                clusterManager.getMarkerCollection().setOnInfoWindowAdapter(adapter);
                // Renders the added items as markers or clusters.
                clusterManager.cluster();
            }
        }

        // Reached whether or not markers were added, unless the activity was gone.
        showMap();
    }

    /**
     * A null response leaves items unchanged; the map fragment is added in either case.
     */
    private void handlePlacesResponse(final JSONObject response) {
        PlacesParser placesParser = null;

        if (response != null) {
            placesParser = new PlacesParser(response);
        }
        if (placesParser != null) {
            items = placesParser.getServices();
        }

        addMapFragment();
    }

    private void loadPlaces() {
        // Requests the places in map form, capped at 2000 results.
        final ApiQuery query = new ApiQuery(contentType, itemFilter, null);
        query.setMap(true);
        query.setLimit(2000);

        ApiRequest.Builder.get(query.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, final boolean noItemFound) {
                        // The API reports an empty result separately from errors; showNoItemFound
                        // posts to the UI thread itself.
                        if (noItemFound) {
                            showNoItemFound();
                            return;
                        }

                        handlePlacesResponse(response);
                    }

                    @Override
                    public void onError(final String error) {
                        // Error callbacks switch to the UI thread before touching views and do
                        // nothing once the fragment is detached.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError404();
                            }
                        });
                    }

                    @Override
                    public void onNetworkFailure() {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoInternet();
                            }
                        });
                    }
                }).build().start();
    }

    /**
     * Translates the enum to the map's constant, falling back to normal; before onMapReady this
     * does nothing.
     */
    private void updateMapType() {
        if (googleMap == null) {
            return;
        }

        switch (this.mapType) {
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
    //endregion
}
