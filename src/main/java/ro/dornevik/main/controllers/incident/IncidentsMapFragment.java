/*
 * Shows incident reports as markers on a Google map, with a sliding-up panel that lists the same
 * reports. onCreate restores the map type and status filter and builds two title views.
 * onActivityCreated wires the views and creates the request from loadIncidents. Its response fills
 * incidents and posts onContentReady, which sets up the list and the child map fragment, and then
 * runLoaders, which draws markers and computes bounds. onMapReady also calls runLoaders, so
 * markers are drawn only once both the map and the data are present, whichever arrives last. The
 * filter popup and the panel-state listener change the shared mapType, filter and anchored fields,
 * and a filter change reloads everything through updateActionBar.
 */
package ro.dornevik.main.controllers.incident;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.incidents.IncidentsListAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.MapTypes;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.incidents.IncidentReport;
import ro.dornevik.main.toolbox.EVBlackLoadingButton;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVActionBarTitleView;
import ro.dornevik.main.views.map.EVMapTitleView;

public class IncidentsMapFragment
    extends BaseContentFragment
    implements OnMapReadyCallback {
  private static final String TAG = "c";
  private SlidingUpPanelLayout slidingPanel;
  /**
   * True while the panel was last anchored or hidden, false after expanded or collapsed; it
   * decides whether the map keeps its bottom padding.
   */
  private boolean anchored = true;
  private RecyclerView recycler;
  private CardView listButton;
  private ApiRequest loader;
  private IncidentsListAdapter adapter;
  /**
   * Null means not loaded yet or cleared for a reload; an empty list means loadIncidents returned
   * no request.
   */
  protected ArrayList<IncidentReport> incidents;
  private GoogleMap map;
  /**
   * Rebuilt on every runLoaders pass so that an info-window click can find the report behind its
   * marker.
   */
  private HashMap<Marker, IncidentReport> markerIncidents;
  /**
   * Box around all incident locations, or null when there are none; in that case the camera falls
   * back to the selected city at zoom 14.
   */
  private LatLngBounds bounds;
  private MapFragment mapFragment;
  /**
   * A value of -1 means not measured yet; it is set once to 65% of the map view height and kept
   * across recreation through the saved state.
   */
  private int initialMapPadding = -1;
  private RelativeLayout mapBorder;
  private View bottomGradient;
  private MapTypes.MapType mapType;
  private IncidentFilter filter;
  private EVMapTitleView mapTitle;
  private EVActionBarTitleView actionBarTitle;

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // These keys must match the ones read back in onCreate.
    outState.putBoolean("is_sliding_panel_anchored", anchored);
    outState.putInt("initial_map_padding", initialMapPadding);
    outState.putSerializable("map_type", mapType);
    outState.putSerializable("filter", filter);
    super.onSaveInstanceState(outState);
  }

  /**
   * Hook that subclasses override; true adds right padding to the title and is passed on to the
   * list adapter.
   */
  protected boolean setupRetryButtons() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A fresh start uses the normal map and no status filter; a recreated fragment restores the
    // four saved values.
    if (savedInstanceState == null) {
      mapType = MapTypes.MapType.NORMAL;
      filter = IncidentFilter.ALL;
    } else {
      anchored = savedInstanceState.getBoolean("is_sliding_panel_anchored");
      initialMapPadding = savedInstanceState.getInt("initial_map_padding");
      mapType = (MapTypes.MapType) savedInstanceState.getSerializable("map_type");
      filter = (IncidentFilter) savedInstanceState.getSerializable("filter");
    }

    actionBarTitle = new EVActionBarTitleView(getContext());
    if (setupRetryButtons()) {
      actionBarTitle.setRightSidePadding(true);
    }
    actionBarTitle.getTitle().setText(getTitleFromArguments());

    if (mapTitle == null) {
      mapTitle = new EVMapTitleView(getContext());
    }

    mapTitle.setMapType(mapType);
    // Each map-type button stores the choice, applies it to the map (nothing happens until the map
    // exists) and then updates the button states.
    mapTitle.getNormalButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mapType = MapTypes.MapType.NORMAL;
        applyMapType();
        mapTitle.setMapType(mapType);
      }
    });
    mapTitle.getSatelliteButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mapType = MapTypes.MapType.SATELLITE;
        applyMapType();
        mapTitle.setMapType(mapType);
      }
    });
    mapTitle.getHybridButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mapType = MapTypes.MapType.HYBRID;
        applyMapType();
        mapTitle.setMapType(mapType);
      }
    });

    setCustomTitleView(actionBarTitle);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.incidents_fragment, menu);
    // The action view of the filter menu item opens the status popup, anchored at that button.
    final EVActionBarButton actionButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_show_category));
    actionButton.apply(AppDefaults.ActionButtonIcons.getFilterIcon());
    actionButton.setAction(new Runnable() {
      @Override
      public void run() {
        showFilterPopup(getActivity(), actionButton);
      }
    });
  }

  @SuppressWarnings("deprecation")
  private void showFilterPopup(Activity activity, View anchor) {
    if (activity == null || activity.isFinishing()) {
      return;
    }

    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.popup_incident_filters, null);

    String white = "#FFFFFF";
    int blue = getResources().getColor(R.color.nav_bar_bg_color);
    String grey = "#878787";
    int toolbarItemColor = getResources().getColor(R.color.nav_bar_items_color);

    ICTextView btnAllText = (ICTextView) view.findViewById(R.id.button_all_text);
    btnAllText.setTextColor(filter == IncidentFilter.ALL ? toolbarItemColor : Color.parseColor(grey));

    ICTextView btnPending = (ICTextView) view.findViewById(R.id.button_pending_text);
    btnPending.setTextColor(filter == IncidentFilter.PENDING ? toolbarItemColor : Color.parseColor(grey));

    ICTextView btnInProgress = (ICTextView) view.findViewById(R.id.button_in_progress_text);
    btnInProgress.setTextColor(filter == IncidentFilter.IN_PROGRESS ? toolbarItemColor : Color.parseColor(grey));

    ICTextView btnSolved = (ICTextView) view.findViewById(R.id.button_solved_text);
    btnSolved.setTextColor(filter == IncidentFilter.SOLVED ? toolbarItemColor : Color.parseColor(grey));

    // Creating the PopupWindow
    final PopupWindow popup = new PopupWindow(activity);
    popup.setContentView(view);
    popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popup.setFocusable(true);

    // some other visual settings
    popup.setBackgroundDrawable(new BitmapDrawable());

    // Clear filter
    View btnAll = view.findViewById(R.id.button_all_background);
    btnAll.setBackgroundColor(filter == IncidentFilter.ALL ? blue : Color.parseColor(white));
    btnAll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the option that is already active leaves the popup open and skips a pointless
        // reload.
        if (filter == IncidentFilter.ALL) {
          return;
        }

        popup.dismiss();
        filter = IncidentFilter.ALL;
        updateActionBar();
      }
    });

    // Pending
    View btnPendingView = view.findViewById(R.id.button_pending_background);
    btnPendingView.setBackgroundColor(filter == IncidentFilter.PENDING ? blue : Color.parseColor(white));
    btnPendingView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (filter == IncidentFilter.PENDING) {
          return;
        }

        popup.dismiss();
        filter = IncidentFilter.PENDING;
        updateActionBar();
      }
    });

    // In Progress
    View btnInProgressView = view.findViewById(R.id.button_in_progress_background);
    btnInProgressView.setBackgroundColor(filter == IncidentFilter.IN_PROGRESS ? blue : Color.parseColor(white));
    btnInProgressView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (filter == IncidentFilter.IN_PROGRESS) {
          return;
        }

        popup.dismiss();
        filter = IncidentFilter.IN_PROGRESS;
        updateActionBar();
      }
    });

    // Solved
    View btnSolvedView = view.findViewById(R.id.button_solved_background);
    btnSolvedView.setBackgroundColor(filter == IncidentFilter.SOLVED ? blue : Color.parseColor(white));
    btnSolvedView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (filter == IncidentFilter.SOLVED) {
          return;
        }

        popup.dismiss();
        filter = IncidentFilter.SOLVED;
        updateActionBar();
      }
    });

    // The popup is placed at the button's x position and one action-bar height below the button's
    // top. For example, a button at y=24 with a 56px bar gives y=80.
    int[] buttonLocation = new int[2];
    anchor.getLocationOnScreen(buttonLocation); // Get X, Y coordinates of the button on screen
    TypedValue tv = new TypedValue();
    activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
    int actionBarSize = getResources().getDimensionPixelSize(tv.resourceId);

    // This will display the popup below the button (offset X,offset Y)
    popup.showAtLocation(anchor, Gravity.NO_GRAVITY, buttonLocation[0], buttonLocation[1] + actionBarSize);
  }

  /**
   * Reloads the incidents for the current filter rather than only refreshing the bar. It cancels
   * any request still in flight and drops the data and adapter, so onContentReady builds a fresh
   * adapter. When loadIncidents returns null, an empty list is shown at once.
   */
  protected void updateActionBar() {
    showLoadingScreen();
    if (loader != null && !loader.isCanceled()) {
      loader.cancel();
    }

    incidents = null;
    adapter = null;
    recycler.setAdapter(null);
    // Passing true makes the response post its UI work to the main thread.
    loader = loadIncidents(true);
    if (loader == null) {
      incidents = new ArrayList<>();
      onContentReady();
      runLoaders();
      showContent();
    } else {
      loader.start();
    }
  }

  /**
   * Does nothing until onMapReady has stored the map; any unknown value is shown as a normal map.
   */
  private void applyMapType() {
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
      default:
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        break;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Needs the inflated view, so all lookups run before super.onActivityCreated at the end.
    mapBorder = (RelativeLayout) getView().findViewById(R.id.map_border);
    mapBorder.setBackgroundColor(Color.parseColor("#DDDDDD"));

    slidingPanel = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);
    slidingPanel.setBackgroundColor(Color.parseColor("#F5F5F5"));
    recycler = (RecyclerView) getView().findViewById(R.id.recycler);

    listButton = (CardView) getView().findViewById(R.id.list_button);
    bottomGradient = getView().findViewById(R.id.bottom_gradient);

    EVBlackLoadingButton reportButton = (EVBlackLoadingButton) getView().findViewById(R.id.report_button);
    reportButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
          return;
        }

        activity.handleAction(new InfoField(ResourceTypes.ResourceType.NEW_INCIDENT, null, null));
      }
    });

    // Tapping the list button pulls the panel up to its anchored position, but only once the map
    // is ready.
    listButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (map == null) {
          return;
        }

        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
      }
    });

    // The first time, a request is created and registered as a loader. When the incidents survive
    // from before, loading is skipped and the existing loaders are only cleared.
    if (incidents == null) {
      loader = loadIncidents(true);
      if (loader == null) {
        incidents = new ArrayList<>();
        onContentReady();
        runLoaders();
        showContent();
      } else {
        clearLoaders();
        addLoader(loader);
      }
    } else {
      clearLoaders();
    }

    slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {
        Logger.log(TAG, "onPanelSlide, offset " + slideOffset);

        if (map == null) {
          return;
        }

        // Below an offset of 0.65 the bottom padding grows linearly and reaches the full value at
        // 0.65, since 1.538… is 1/0.65. For example, with a padding of 650 and an offset of 0.325,
        // the padding is 650×0.5=325. When not anchored or not yet measured, the padding is 0.
        if (anchored && initialMapPadding > 0) {
          if (slideOffset >= 0.65f) {
            map.setPadding(0, 0, 0, initialMapPadding);
          } else {
            int paddingMap = (int) (initialMapPadding * (slideOffset * 1.5384615384615384615384615384615f));
            map.setPadding(0, 0, 0, paddingMap);
          }
        } else {
          map.setPadding(0, 0, 0, 0);
        }
      }

      @Override
      public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // EXPANDED and ANCHORED are list mode: the plain title, a forced normal map type, a
        // visible gradient and a hidden list button. COLLAPSED and HIDDEN are map mode: the
        // map-type title and the list button, and the user's chosen map type is kept.
        switch (newState) {
          case EXPANDED:
            Logger.log(TAG, "onPanelExpanded");
            anchored = false;
            listButton.setVisibility(View.GONE);

            setCustomTitleView(actionBarTitle);

            mapType = MapTypes.MapType.NORMAL;
            mapTitle.setMapType(mapType);
            applyMapType();

            bottomGradient.setVisibility(View.VISIBLE);
            break;
          case ANCHORED:
            Logger.log(TAG, "onPanelAnchored");
            anchored = true;
            listButton.setVisibility(View.GONE);

            setCustomTitleView(actionBarTitle);

            mapType = MapTypes.MapType.NORMAL;
            mapTitle.setMapType(mapType);
            applyMapType();

            bottomGradient.setVisibility(View.VISIBLE);

            // Re-anchoring restores the full padding and reframes the camera: it uses the incident
            // bounds with 50px of margin, or the selected city at zoom 14 when there are no
            // bounds.
            if (map != null) {
              map.setPadding(0, 0, 0, initialMapPadding);
              if (bounds == null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(EVAppController.getInstance().getAppSettings().getSelectedCity().getLatLng(), 14);
                map.moveCamera(cameraUpdate);
              } else {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                map.moveCamera(cameraUpdate);
              }
            }
            break;
          case COLLAPSED:
            Logger.log(TAG, "onPanelCollapsed");
            anchored = false;

            if (map != null) {
              if (bounds == null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(EVAppController.getInstance().getAppSettings().getSelectedCity().getLatLng(), 14);
                map.moveCamera(cameraUpdate);
              } else {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                map.moveCamera(cameraUpdate);
              }
            }

            listButton.setVisibility(View.VISIBLE);
            bottomGradient.setVisibility(View.GONE);
            setCustomTitleView(mapTitle);

            mapTitle.setMapType(mapType);
            applyMapType();
            break;
          case HIDDEN:
            Logger.log(TAG, "onPanelHidden");
            // Hidden counts as anchored, so the padding logic in onPanelSlide still applies
            // afterwards.
            anchored = true;
            listButton.setVisibility(View.VISIBLE);
            bottomGradient.setVisibility(View.GONE);
            setCustomTitleView(mapTitle);

            mapTitle.setMapType(mapType);
            applyMapType();
            break;
        }
      }
    });

    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Builds the query from the base fields and the current filter, capped at 1000 results. It
   * returns an unstarted request, so callers either start it or register it as a loader.
   */
  protected ApiRequest loadIncidents(final boolean runOnMain) {
    ApiQuery query = new ApiQuery(contentType, itemFilter, itemId);

    String incidentStatus = null;
    // ALL passes a null status; each other filter maps to the status string the API query expects.
    switch (filter) {
      case ALL:
        incidentStatus = null;
        break;
      case PENDING:
        incidentStatus = "pending";
        break;
      case IN_PROGRESS:
        incidentStatus = "in_progress";
        break;
      case SOLVED:
        incidentStatus = "solved";
        break;
    }

    query.setByStatus(incidentStatus);
    query.setLimit(1000);

    return ApiRequest.Builder
      .get(query.signedUrl())
      .authenticate()
      .setCallback(new ApiRequest.ApiCallback() {
        @Override
        public void onResponse(JSONObject response, boolean expiredToken) {
          // The response assigns incidents on the callback's thread. Only when runOnMain is true
          // are the list and markers rebuilt on the main looper; otherwise the caller must render.
          incidents = IncidentReport.parseIncidents(response);
          if (runOnMain) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
              @Override
              public void run() {
                onContentReady();
                runLoaders();
              }
            });
          }
        }

        @Override
        public void onNetworkFailure() {
          showNoInternetPage();
        }

        @Override
        public void onError(String message) {
          showErrorPage();
        }
      })
      .build();
  }

  @Override
  protected void onContentReady() {
    Context context = getContext();
    if (incidents == null || context == null) {
      showNoItemFound();
      return;
    }

    if (adapter == null) {
      adapter = new IncidentsListAdapter(context, incidents, new IncidentsListAdapter.OnIncidentClickListener() {
        @Override
        public void onIncidentClick(IncidentReport incident) {
          openIncident(incident);
        }
      }, setupRetryButtons());
    }

    recycler.setAdapter(adapter);
    recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    // Posted so that it runs on a later main-thread turn, after this setup, and then syncs the
    // list button, gradient and title with the panel state at that moment.
    recycler.post(new Runnable() {
      @Override
      public void run() {
        boolean isNotAnchored = slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN;
        listButton.setVisibility(isNotAnchored ? View.VISIBLE : View.GONE);

        bottomGradient.setVisibility(slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED ? View.VISIBLE : View.GONE);

        // In list mode the map type is forced back to normal, the same as in the panel listener.
        if (!isNotAnchored) {
          mapType = MapTypes.MapType.NORMAL;
        }

        mapTitle.setMapType(mapType);
        applyMapType();
        setCustomTitleView(isNotAnchored ? mapTitle : actionBarTitle);
      }
    });

    ensureMapFragment();

    slidingPanel.setVisibility(View.VISIBLE);
    // The list background is light grey when there are incidents and white when the list is empty.
    recycler.setBackgroundColor(Color.parseColor(incidents.size() > 0 ? "#F5F5F5" : "#FFFFFF"));
    showContent();
  }

  /**
   * First looks for an existing child fragment in map_wrapper, for example one restored after
   * recreation, and adds a new one only if there is none and the fragment is attached.
   * commitAllowingStateLoss lets this run even after the state has been saved.
   */
  private void ensureMapFragment() {
    if (mapFragment == null) {
      mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_wrapper);
    }
    if (mapFragment == null && getActivity() != null) {
      mapFragment = MapFragment.newInstance();
      getChildFragmentManager().beginTransaction().add(R.id.map_wrapper, mapFragment).commitAllowingStateLoss();
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    ensureMapFragment();

    if (googleMap != null) {
      map = googleMap;

      if (StoragePermissions.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
        map.setMyLocationEnabled(true);
      }
    }

    final View mapView = mapFragment.getView();
    if (mapView != null) {
      mapView.post(new Runnable() {
        @Override
        public void run() {
          if (initialMapPadding < 0) {
            initialMapPadding = (int) (mapView.getMeasuredHeight() * 0.65);
          }

          map.setPadding(0, 0, 0, anchored ? initialMapPadding : 0);
        }
      });
    }

    runLoaders();
  }

  /**
   * Needs both the map and the incidents; whichever of onMapReady and the response comes last
   * draws the markers. Each pass clears the map and rebuilds the markers and the lookup table from
   * scratch.
   */
  protected void runLoaders() {
    if (map == null) {
      return;
    }

    if (incidents != null) {
      markerIncidents = new HashMap<>();
      map.clear();
      map.getUiSettings().setCompassEnabled(false);
      map.getUiSettings().setMyLocationButtonEnabled(false);
      map.getUiSettings().setMapToolbarEnabled(false);
      map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
          IncidentReport incident = markerIncidents.get(marker);
          if (incident != null) {
            openIncident(incident);
          }
        }
      });
      LatLngBounds.Builder builder = new LatLngBounds.Builder();

      for (int i = 0; i < incidents.size(); i++) {
        IncidentReport page = incidents.get(i);
        builder.include(page.getLocation().getLatLng());
        addMarker(page);
      }

      // LatLngBounds.Builder.build throws when nothing was included, so an empty list sets bounds
      // to null instead.
      if (incidents.size() > 0) {
        bounds = builder.build();
      } else {
        bounds = null;
      }

      // A one-shot listener: on the first camera change it frames the bounds or the city and then
      // removes itself, so later pans by the user are not undone.
      map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
          if (bounds == null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(EVAppController.getInstance().getAppSettings().getSelectedCity().getLatLng(), 14);
            map.moveCamera(cameraUpdate);
          } else {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            map.moveCamera(cameraUpdate);
          }

          map.setOnCameraChangeListener(null);
        }
      });
    }
  }

  /**
   * Asks the main activity to open the incident by its id as a string; it is ignored when the
   * fragment is detached or the activity is finishing.
   */
  private void openIncident(IncidentReport incident) {
    EVMainActivity activity = (EVMainActivity) getActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }

    InfoField info = new InfoField(ResourceTypes.ResourceType.INCIDENT, String.valueOf(incident.getId()), null);
    activity.handleAction(info);
  }

  /**
   * The icon comes from the report's status and is centred on the location with anchor 0.5,0.5.
   * The summary and address become the info-window title and snippet. The lookup entry relies on
   * markerIncidents, which runLoaders sets up.
   */
  private void addMarker(IncidentReport incident) {
    BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(incident.getStatus().getMarkerResId());
    Marker newMarker = map.addMarker(new MarkerOptions()
      .position(incident.getLocation().getLatLng())
      .snippet(incident.getLocation().getAddress())
      .title(incident.getSummary())
      .icon(marker)
      .anchor(0.5f, 0.5f));
    newMarker.setVisible(true);
    markerIncidents.put(newMarker, incident);
  }

  /**
   * Get the layout resource ID
   *
   * @return int
   */
  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_incidents;
  }

  /**
   * Saved in the instance state as the active status filter; every value except ALL maps to a
   * status string in loadIncidents.
   */
  public enum IncidentFilter {
    ALL,
    PENDING,
    IN_PROGRESS,
    SOLVED
  }
}
