/*
 * Shows one public-transport route on a Google map, with a polyline for the path, one marker per
 * stop, and share and add-to-collection actions in the action bar. The Place2 item comes either
 * from saved state or from an authenticated API request started in onActivityCreated.
 * onContentReady then picks the marker icon, decodes the route into routePoints and makes sure the
 * map child fragment exists. onMapReady reads item, routePoints and markerIcon, so it draws only
 * what they hold when it runs. Tapping a stop opens a bottom popup with its snippet, and tapping
 * an info window opens a dialog through showStopInfo.
 */
package ro.dornevik.main.controllers.q;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.MapUtils;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

/**
 * Keeps the loaded route as item and the chosen stop icon resource as markerIcon; map is set only
 * once onMapReady receives a non-null map.
 */
public class BusRouteMapFragment extends BaseContentFragment implements OnMapReadyCallback {
    private EVAddToCollectionTitleView collectionTitleView;
    /**
     * Child map fragment in R.id.map_wrapper, found or created by setupRetryButtons.
     */
    private MapFragment mapFragment;
    private GoogleMap map;
    private Place2 item;
    /**
     * Decoded from the item's pkey in onContentReady; while it is null, onMapReady draws no
     * polyline.
     */
    private List<LatLng> routePoints;
    /**
     * Drawable resource id for stop markers, chosen from the item's category in onContentReady.
     */
    private int markerIcon;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the item is saved, because routePoints and markerIcon are rebuilt from it in
        // onContentReady, and a restored item lets onActivityCreated skip the network request.
        if (item != null) {
            outState.putSerializable("item_public_transportation", item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the item saved under the same key in onSaveInstanceState, so a recreated
            // fragment does not load it again.
            item = (Place2) savedInstanceState.getSerializable("item_public_transportation");
        }

        // An existing title view on this instance is kept rather than replaced.
        if (collectionTitleView == null) {
            collectionTitleView = new EVAddToCollectionTitleView(getContext());
        }

        setHasOptionsMenu(true);
        collectionTitleView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                // Does nothing until the item has loaded, since the boards popup is given the item
                // to add.
                if (item == null) {
                    return;
                }

                BoardsPopupController popupController = new BoardsPopupController();
                popupController.show(collectionTitleView, new BoardsPopupController.ActivityProvider() {
                    @Override
                    public Activity getActivity() {
                        // The provider returns null once the fragment is detached or its activity
                        // is finishing, so the popup is never handed a dead activity.
                        Activity activity = BusRouteMapFragment.this.getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return null;
                        }
                        return activity;
                    }
                }, item, null);
            }
        });
        setCustomTitleView(collectionTitleView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // The share item's action view must be an EVActionBarButton, or the cast fails.
        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        shareButton.apply(AppDefaults.ActionButtonIcons.getShareIcon());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                // Sharing waits for both a loaded item and a live activity; DeepLinkShare also
                // receives the button itself.
                if (item == null) {
                    return;
                }

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                DeepLinkShare.shareItem(contentType, item, activity, shareButton);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_bus_route;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        // With no restored item, the place is fetched through a signed, authenticated query built
        // from contentType, itemFilter and itemId; otherwise pending loaders are only cleared.
        if (item == null) {
            ApiRequest request = ApiRequest.Builder.get(new ApiQuery(contentType, itemFilter, itemId).signedUrl())
                    .authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {

                        @Override
                        public void onResponse(JSONObject object, boolean fromCache) {
                            showContent();

                            // The place is read from the "place" key of the response and replaces
                            // item, and the profile view is tracked with its id.
                            JSONObject placeObject = object.optJSONObject("place");
                            item = new Place2(placeObject);

                            TrackingHelper.trackSimpleEvent(
                                    TrackingTypes.ScreenCategory.PROFILE,
                                    item.getId(),
                                    null
                            );
                        }

                        @Override
                        public void onError(String error) {
                            showErrorPage();
                        }

                        @Override
                        public void onNetworkFailure() {
                            showNoInternetPage();
                        }
                    })
                    .build();
            // Existing loaders are cleared first so only this request is queued.
            clearLoaders();
            addLoader(request);

        } else {
            clearLoaders();
        }

        // super runs last, after the loader has been queued or cleared.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onContentReady() {
        if (item == null) {
            return;
        }

        // Case-insensitive match: a category of "Ferryboat" or "FERRYBOAT" gets the ferry icon,
        // and every other category gets the bus icon.
        if (item.getCategory().compareToIgnoreCase("ferryboat") == 0) {
            markerIcon = R.drawable.ferryboat_marker;
        } else {
            markerIcon = R.drawable.bus_marker;
        }

        // MapUtils.decodePolyline turns the item's pkey into the route's LatLng list; without a
        // pkey, routePoints keeps whatever it held before.
        if (item.getPkey() != null) {
            setRoutePoints(MapUtils.decodePolyline(item.getPkey()));
        }

        // Ensures the map child fragment exists before content is shown.
        setupRetryButtons();
        showContent();
    }

    /* Called When Map is Ready */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Runs the same find-or-create step for the map child fragment.
        setupRetryButtons();

        if (googleMap != null) {
            map = googleMap;

            // The my-location layer is turned on only when the permission check returns 0.
            if (StoragePermissions.checkLocationPermission() == 0) {
                map.setMyLocationEnabled(true);
            }

            if (item != null) {
                // The route line is 5 pixels wide and drawn in the app's primary color.
                PolylineOptions rectLine = new PolylineOptions().width(5).color(
                        getResources().getColor(R.color.primary_color));

                // updateActionBar returns the routePoints field; this local variable shadows that
                // field.
                List<LatLng> routePoints = updateActionBar();

                if (routePoints != null) {
                    for (LatLng routePoint : routePoints) {
                        rectLine.add(routePoint);
                    }
                    map.addPolyline(rectLine);
                }

                // networkSize counts the stops placed, and the bounds builder collects their
                // positions for the camera fit.
                int networkSize = 0;
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();

                ArrayList<Serializable> networks = item.getNetworks();
                if (networks != null) {

                    for (int i = 0; i < item.getNetworks().size(); i++) {
                        Serializable network = item.getNetworks().get(i);
                        Place3 addr;
                        boolean isPlace = false;

                        // A network entry is either a Place2, whose location supplies the
                        // coordinates and whose name and description become title and snippet, or
                        // is used directly as a Place3 with its address and details.
                        if (network instanceof Place2) {
                            isPlace = true;
                            addr = ((Place2) network).getLocation();
                        } else {
                            addr = (Place3) network;
                        }

                        LatLng stationPosition = new LatLng(addr.getLat(), addr.getLon());

                        Marker stop = map.addMarker(new MarkerOptions()
                                .position(stationPosition)
                                .title(isPlace ? ((Place2) network).getName() : ((Place3) network).getAddress())
                                .snippet(isPlace ? ((Place2) network).getDescription() : ((Place3) network).getDetails())
                                .icon(BitmapDescriptorFactory
                                        .fromResource(markerIcon)));
                        stop.setVisible(true);

                        builder.include(stationPosition);
                        networkSize = networkSize + 1;

                    }
                }

                // Bounds are built only when at least one stop was added, since an empty
                // LatLngBounds.Builder cannot build.
                if (networkSize > 0) {
                    final LatLngBounds bounds = builder.build();
                    // The fit waits for the first camera change and then removes its own listener,
                    // so the camera moves to the stops with 50 px padding exactly once and later
                    // user pans are left alone.
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            map.setOnCameraChangeListener(null);
                        }
                    });
                }

                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The marker title is matched against stop addresses in showStopInfo.
                        showStopInfo(marker.getTitle());
                    }
                });

                // Returning true consumes the tap, so the map's default marker handling is skipped
                // and this popup is shown instead.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        LayoutInflater inflater = LayoutInflater.from(BusRouteMapFragment.this.getContext());
                        View popupView = inflater.inflate(R.layout.fragment_transport_popup, null);
                        ICTextView textView = (ICTextView) popupView.findViewById(R.id.text);
                        textView.setText(marker.getSnippet());

                        FragmentActivity activity = BusRouteMapFragment.this.getActivity();
                        // The popup is anchored at the bottom of the fragment's root view, and
                        // nothing is shown when the fragment has no activity.
                        View popupWrapper = BusRouteMapFragment.this.getView();

                        if (activity != null) {

                            BasePopup popup = new BasePopup(popupView, activity);

                            popup.setTitle(marker.getTitle());
                            popup.setupLayout();
                            popup.setTitleIcon(R.drawable.info_icon_black);


                            popup.setupLayout();
                            popup.showAtBottom(popupWrapper);
                        }
                        return true;

                    }
                });
            }
        }
    }

    /**
     * Compares every stop's address with the trimmed title, ignoring case, and the last match
     * supplies the dialog's title, message and icon. For example, the title " Main St " matches
     * the address "main st". No dialog appears when nothing matches or the item has no networks.
     */
    protected void showStopInfo(String title) {
        Drawable icon = null;
        String baseTitle = null;
        String snippet = null;
        Boolean isStation = false;

        if (item.getNetworks() != null) {
            for (int i = 0; i < item.getNetworks().size(); i++) {
                Serializable network = item.getNetworks().get(i);
                Place3 addr;

                if (network instanceof Place2) {
                    addr = ((Place2) network).getLocation();
                } else {
                    addr = (Place3) network;
                }

                if (title.trim().compareToIgnoreCase(addr.getAddress()) == 0) {
                    isStation = true;
                    baseTitle = addr.getAddress();
                    snippet = addr.getDetails();
                    icon = getActivity().getResources().getDrawable(markerIcon);
                }

            }

            if (isStation) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton("Ok", dialogClickListener).setTitle(baseTitle).setIcon(icon);

                // A message is set only for a non-empty snippet that is not the literal text
                // "null" in any case, so stops with no details show just a title and an icon.
                if ((snippet != null) && !snippet.isEmpty() && (snippet.compareToIgnoreCase("null") != 0)) {
                    builder.setMessage(snippet);
                }


                builder.show();
            }
        }
    }

    @Override
    protected boolean isNoItemFoundEnabled() {
        return true;
    }

    /**
     * Looks up the map fragment in R.id.map_wrapper. If none is there, it creates one and adds it
     * with commitAllowingStateLoss, so the add does not throw when state has already been saved.
     */
    private void setupRetryButtons() {
        if (mapFragment == null) {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_wrapper);
        }
        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.map_wrapper, mapFragment).commitAllowingStateLoss();
        }
    }


    /**
     * Returns the routePoints field as last set by setRoutePoints; onMapReady uses it for the
     * polyline.
     */
    public List<LatLng> updateActionBar() {
        return this.routePoints;
    }

    public void setRoutePoints(List<LatLng> latLngs) {
        this.routePoints = latLngs;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
