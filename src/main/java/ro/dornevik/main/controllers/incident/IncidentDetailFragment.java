/*
 * Shows one incident report as a map marker under a sliding panel that holds a three-column list
 * of the report's images, users and assets. The report is fetched from the API by the "item_id"
 * argument unless it was restored from saved state. The response callback moves to the UI thread
 * and calls onContentReady, which builds the list, decides the title view from the panel state and
 * only then adds the map fragment. onMapReady places the marker and sets the bottom padding, so it
 * expects the incident to be loaded already. Map type, map padding and the anchored flag are
 * shared by the title-view buttons, the panel listener and the map callback, and all three are
 * kept across recreation.
 */
package ro.dornevik.main.controllers.incident;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.incidents.IncidentAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.MapTypes.MapType;
import ro.dornevik.main.controllers.r.GalleryPagerFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.models.incidents.IncidentReport;
import ro.dornevik.main.models.incidents.IncidentResponse;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.map.EVMapTitleView;

/**
 * Implements OnMapReadyCallback so the GoogleMap handed to onMapReady can be stored and reused by
 * the panel listener and the map-type buttons.
 */
public class IncidentDetailFragment extends BaseContentFragment implements OnMapReadyCallback {

    /**
     * Stays null until the API response is parsed or a saved copy is restored; onActivityCreated
     * starts a request only while it is still null.
     */
    private IncidentReport incident = null;

    // View
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Shown while the panel is collapsed or hidden; tapping it brings the list back to the anchor
     * point.
     */
    private CardView listButton;
    /**
     * Created once in onCreate and installed as the custom title only while the map is the main
     * view; its three buttons pick the map type.
     */
    private EVMapTitleView mapTitleView;
    private RecyclerView recyclerView;

    // Map
    private MapFragment mapFragment;
    /**
     * Kept across recreation; forced back to NORMAL whenever the list panel is anchored or
     * expanded.
     */
    private MapType mapType;
    private GoogleMap googleMap;
    /**
     * The single incident marker; the map click listener reopens its info window.
     */
    private Marker marker;

    // Adapter
    private IncidentAdapter galleryAdapter;

    // Padding for the map
    private int mapPadding = -1;
    /**
     * True while the panel sits at the anchor or is hidden; decides whether the map keeps bottom
     * padding for the panel.
     */
    private boolean panelAnchored = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_incident;
    }

    /**
     * Finds the map fragment in the child container first, so recreation does not add a second
     * one, and adds a new one only when none is there; commitAllowingStateLoss lets this run even
     * after state has been saved.
     */
    private void updateActionBar() {
        if (mapFragment == null && getActivity() != null) {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_wrapper);
            if (mapFragment == null) {
                mapFragment = MapFragment.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.map_wrapper, mapFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Empty text because a custom title view, or none, is shown instead.
        activity.setTitle("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (incident != null) {
            outState.putSerializable("item_incident", incident);
        }
        // Saved even when still -1, so a restored fragment measures the padding again instead of
        // using a stale value.
        outState.putInt("initial_map_padding", mapPadding);
        outState.putBoolean("is_sliding_panel_anchored", panelAnchored);
        outState.putSerializable("map_type", mapType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start defaults to the normal map; a restore reads back exactly the keys written
        // in onSaveInstanceState.
        if (savedInstanceState == null) {
            mapType = MapType.NORMAL;
        } else {
            incident = (IncidentReport) savedInstanceState.getSerializable("item_incident");
            mapPadding = savedInstanceState.getInt("initial_map_padding");
            panelAnchored = savedInstanceState.getBoolean("is_sliding_panel_anchored");
            mapType = (MapType) savedInstanceState.getSerializable("map_type");
        }

        setHasOptionsMenu(true);

        if (mapTitleView == null) {
            mapTitleView = new EVMapTitleView(getContext());
        }
        mapTitleView.setMapType(mapType);
        // Each button stores the chosen type, pushes it to the map (no effect until the map is
        // ready) and then updates the title view to match.
        mapTitleView.getNormalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapType.NORMAL;
                setupRetryButtons();
                mapTitleView.setMapType(mapType);
            }
        });

        mapTitleView.getSatelliteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapType.SATELLITE;
                setupRetryButtons();
                mapTitleView.setMapType(mapType);
            }
        });

        mapTitleView.getHybridButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapType.HYBRID;
                setupRetryButtons();
                mapTitleView.setMapType(mapType);
            }
        });

        // No custom title at first; onContentReady and the panel listener install one once the
        // panel state is known.
        setCustomTitleView((View) null);
    }

    /**
     * Turns the stored enum into the GoogleMap constant; before onMapReady has stored a map this
     * returns without doing anything.
     */
    private void setupRetryButtons() {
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);

        super.onCreateOptionsMenu(menu, inflater);

        // Expects the share menu to give action_share an EVActionBarButton as its action view.
        final EVActionBarButton actionButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        actionButton.apply(AppDefaults.ActionButtonIcons.share());
        actionButton.setAction(new Runnable() {
            @Override
            public void run() {
                // Sharing does nothing until the incident has been loaded.
                if (incident == null) {
                    return;
                }

                final Activity activity = getActivity();

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                DeepLinkShare.shareItem(contentType, incident, activity, actionButton);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler);

        // The request is built first, then the loader list is cleared and this request added; when
        // an incident was restored the list is only cleared, so nothing is fetched.
        if (incident == null) {
            final ApiRequest mainLoader = runLoaders();
            clearLoaders();
            addLoader(mainLoader);
        } else {
            clearLoaders();
        }

        this.slidingPanel = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);
        slidingPanel.setBackgroundColor(Color.parseColor("#FFFFFF"));

        listButton = (CardView) getView().findViewById(R.id.list_button);

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchoring the panel goes through the ANCHORED case of the panel listener, which
                // hides this button and recenters the map.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            }
        });

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        super.onActivityCreated(savedInstanceState);

        // Registered after the base call so that panel moves update the map padding and the title.
        slidingPanel.addPanelSlideListener(new SlidingPanelToggleMapButtonListener());
    }

    private ApiRequest runLoaders() {
        // For item_id "42" this gives "/incidents/42.json?fields=mai18".
        String endPoint = "/incidents/" + getArguments().getString("item_id") + ".json?fields=mai18";

        return ApiRequest.Builder.get(UrlBuilder.getInstance().buildUrl(endPoint))
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject jsonResponse, boolean isStreamError) {
                        // On a stream error the not-found page is posted and the incident is left
                        // as it was, so the code below still runs and onContentReady shows
                        // not-found again when the incident is null.
                        if (isStreamError) {
                            Activity activity = getActivity();

                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNoItemFound();
                                    }
                                });
                            }
                        } else {
                            incident = new IncidentReport(jsonResponse);
                        }

                        // The callback may not run on the UI thread, so all view work is posted to
                        // the activity; a detached or finishing activity skips it.
                        final Activity activity = getActivity();

                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onContentReady shows the not-found page itself when the incident
                                // is missing; showContent is repeated here only when both the
                                // incident and a context exist.
                                onContentReady();
                                if (incident != null && getContext() != null) {
                                    showContent();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // These two error pages are shown directly, without the UI-thread post
                        // used for a successful response.
                        showErrorPage();
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                    }
                })
                .build();
    }

    /**
     * Without an incident or context it shows the not-found page and stops; otherwise it builds
     * the adapter, sets up the grid, posts the title/list-button decision and then adds the map
     * fragment.
     */
    @Override
    protected void onContentReady() {
        Context context = getContext();

        if (incident == null || context == null) {
            showNoItemFound();
            return;
        }

        galleryAdapter = new IncidentAdapter(incident, context, new IncidentAdapter.IncidentListener() {
            @Override
            public void onImageClicked(int position) {
                Bundle arguments = new Bundle();
                // The pager gets all large images, an empty title and the tapped position to open
                // at.
                arguments.putStringArrayList("gallery_array", incident.getGallery().getLargeImages());
                arguments.putString("title", "");
                arguments.putInt("scroll_to_position", position);

                Fragment fragment = new GalleryPagerFragment();
                fragment.setArguments(arguments);
                ((EVMainActivity) getActivity()).showFragment(fragment, false);
            }

            @Override
            public void onUserClicked(UserProfile user) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);

                Fragment f = new ProfileFragment();
                f.setArguments(bundle);

                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.showFragment(f, false);
            }

            @Override
            public void onAssetClicked(IncidentResponse.Asset asset) {
                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Image assets open in the gallery pager with their single URL; any other file
                // type opens in the web fragment.
                if (asset.getType() == IncidentResponse.Asset.FileType.IMAGE) {
                    activity.showFragment(GalleryPagerFragment.newInstance("", asset.getFileUrl()), false);
                } else {
                    activity.showFragment(new ExternalLinksWebFragment("", asset.getFileUrl()), false);
                }
            }
        });

        recyclerView.setAdapter(galleryAdapter);

        // Three columns: view type 1 takes one column, so three such items share a row, while
        // every other view type spans all three, e.g. one full-width row followed by rows of three
        // images.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (galleryAdapter.getItemViewType(position)) {
                    case 1:
                        return 1;
                    default:
                        return 3;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Posted so it runs after layout, when the panel state is settled: a collapsed or hidden
        // panel shows the list button and the map-type title, otherwise the type is reset to
        // NORMAL and the title cleared, matching the panel listener's cases.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                boolean shouldSwitchToList = slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN;
                listButton.setVisibility(shouldSwitchToList ? View.VISIBLE : View.GONE);
                if (!shouldSwitchToList) {
                    mapType = MapType.NORMAL;
                }
                mapTitleView.setMapType(mapType);
                setupRetryButtons();
                setCustomTitleView(shouldSwitchToList ? mapTitleView : null);
            }
        });

        showContent();
        // The map fragment is added only at this point, after the incident exists, which
        // onMapReady depends on.
        updateActionBar();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        updateActionBar();
        // The map is kept for later padding, type and camera changes, and its map toolbar is
        // turned off; location display is set to off when checkLocationPermission returns 0.
        if (googleMap != null) {
            this.googleMap = googleMap;
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            if (StoragePermissions.checkLocationPermission() == 0) {
                this.googleMap.setMyLocationEnabled(false);
            }
        }

        final View mapView = mapFragment.getView();

        // Posted so the map view has been measured: the first time the padding becomes 65% of its
        // height (1000 px gives 650), and it is applied only while the panel is anchored.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (mapPadding < 0) {
                    mapPadding = (int) (mapView.getMeasuredHeight() * 0.65);
                }
                IncidentDetailFragment.this.googleMap.setPadding(0, 0, 0, panelAnchored ? mapPadding : 0);
            }
        });

        // Clearing first means a repeated call still leaves exactly one marker.
        this.googleMap.clear();

        // The icon comes from the incident status; anchor 0.5, 0.85 centres the icon horizontally
        // on the location, at 85% of its height.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(incident.getStatus().getMarkerResId());

        marker = this.googleMap.addMarker(new MarkerOptions()
                .position(incident.getLocation().getLatLng())
                .title(incident.getLocation().getName())
                .icon(icon)
                .anchor(0.5f, 0.85f)
        );
        marker.setVisible(true);
        marker.showInfoWindow();

        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Any tap on the map reopens the marker's info window.
                marker.showInfoWindow();
            }
        });

        // The listener removes itself after the first camera change, so only that first change
        // recenters on the incident at zoom 14, and later user moves are left alone.
        this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                IncidentDetailFragment.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(incident.getLocation().getLatLng(), 14f));
                IncidentDetailFragment.this.googleMap.setOnCameraChangeListener(null);
            }
        });
    }

    /**
     * Scales the map's bottom padding with the panel position and, on each state change, switches
     * the list button, the title view and the map type.
     */
    class SlidingPanelToggleMapButtonListener implements SlidingUpPanelLayout.PanelSlideListener {
        @Override
        public void onPanelSlide(View view, float slideOffset) {
            if (googleMap == null) {
                return;
            }

            // 0.65 matches the share of the map height used for mapPadding; no padding is set
            // while the panel is not anchored or mapPadding has not been measured.
            if (panelAnchored && mapPadding > 0) {
                if (slideOffset >= 0.65f) {
                    googleMap.setPadding(0, 0, 0, mapPadding);
                } else {
                    // Scale the padding with the slide offset until the anchor point is reached
                    int padding = (int) ((slideOffset * (1 / 0.65f)) * mapPadding);
                    // With mapPadding 650 and an offset of 0.325, the padding is 0.325 / 0.65 ×
                    // 650 = 325 px; from 0.65 up the full 650 is used.
                    googleMap.setPadding(0, 0, 0, padding);
                }
            } else {
                googleMap.setPadding(0, 0, 0, 0);
            }
        }

        @Override
        public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Collapsed and hidden both show the map controls, but only hidden keeps panelAnchored
            // true; anchored and expanded hide them and reset the map to NORMAL; other states
            // change nothing.
            switch (newState) {
                case COLLAPSED:
                    panelAnchored = false;
                    setCustomTitleView(mapTitleView);
                    mapTitleView.setMapType(mapType);
                    setupRetryButtons();
                    listButton.setVisibility(View.VISIBLE);
                    break;
                case HIDDEN:
                    panelAnchored = true;
                    listButton.setVisibility(View.VISIBLE);
                    setCustomTitleView(mapTitleView);
                    mapTitleView.setMapType(mapType);
                    setupRetryButtons();
                    break;
                case ANCHORED:
                    panelAnchored = true;
                    listButton.setVisibility(View.GONE);
                    setCustomTitleView((View) null);
                    mapType = MapType.NORMAL;
                    mapTitleView.setMapType(mapType);
                    setupRetryButtons();
                    if (googleMap != null) {
                        // The padding is restored before the camera moves, so the incident is
                        // centred in the part of the map still visible above the panel.
                        googleMap.setPadding(0, 0, 0, mapPadding);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(incident.getLocation().getLatLng(), 14f));
                    }
                    break;
                case EXPANDED:
                    panelAnchored = false;
                    listButton.setVisibility(View.GONE);
                    setCustomTitleView((View) null);
                    mapType = MapType.NORMAL;
                    mapTitleView.setMapType(mapType);
                    setupRetryButtons();
            }
        }
    }
}
