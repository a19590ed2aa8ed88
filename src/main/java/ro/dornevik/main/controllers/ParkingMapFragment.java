/*
 * Shows places of one filtered type as markers on a map hosted in a child fragment. On activity
 * creation it attaches the child map and, if no spots are held yet, requests them from the API.
 * The callback parses the response into Place2 items and hands them to the UI thread. Markers are
 * drawn only once both the GoogleMap from onMapReady and the parsed spots exist, so whichever of
 * the two arrives last calls addMarkers. The show* methods switch between five exclusive view
 * states (loading, map, request error, no internet, nothing found), and the retry buttons restart
 * loading.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.LocationProvider;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICTextView;

public class ParkingMapFragment extends Fragment implements OnMapReadyCallback {

	private RelativeLayout mapWrapper, loadingScreen;
	/**
	 * Null until a response has been parsed; onActivityCreated uses null to decide whether to
	 * load, and onMapReady uses it to decide whether markers can be drawn yet.
	 */
	private ArrayList<Place2> parkingSpots;
	/**
	 * Marker whose info window the click handler last opened; a second click on it hides the
	 * window and clears this field.
	 */
	private Marker selectedMarker;
	private View error404View, noInternetView, noItemFoundView;
	/**
	 * Set in onMapReady; the load callback checks it for null so that markers wait until the map
	 * exists.
	 */
	private GoogleMap map;
	/**
	 * Child map hosted in R.id.map_placeholder; it is looked up before it is created so that one
	 * already held by the child manager is reused.
	 */
	private MapFragment mapFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_parking_map, null);

		mapWrapper = (RelativeLayout) v.findViewById(R.id.map_wrapper);

		loadingScreen = (RelativeLayout) v.findViewById(R.id.loading_screen);
		final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading_screen_progress_bar);
		// SRC_ATOP keeps the spinner's shape and alpha but replaces its color with the primary
		// color.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

		loadingScreen = (RelativeLayout) v.findViewById(R.id.loading_screen);
		loadingScreen.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));

		error404View = v.findViewById(R.id.error_404);
		noInternetView = v.findViewById(R.id.error_no_internet);
		noItemFoundView = v.findViewById(R.id.error_no_item_found);

		// Stays in the loading state until the request callback or addMarkers switches it.
		showLoadingState();

		// event listeners

		bindRetryListeners();

		return v;
	}

	/**
	 * Every retry button in both error views shares one listener that returns to loading and
	 * reissues the request. In the no-internet view the single retry button is shown and the
	 * offline-buttons wrapper is hidden, and listeners are also set on the buttons inside that
	 * wrapper.
	 */
	private void bindRetryListeners() {

		View.OnClickListener retryClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				showLoadingState();
				loadParkingSpots();
			}
		};

		error404View.findViewById(R.id.button_retry).setOnClickListener(retryClickListener);

		final View buttonSingleRetry = noInternetView.findViewById(R.id.button_retry_single);
		buttonSingleRetry.setVisibility(View.VISIBLE);
		noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.GONE);
		buttonSingleRetry.setOnClickListener(retryClickListener);

		noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(retryClickListener);

		noInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The fragment may already be detached when the click arrives, so the activity is
				// checked before anything is launched.
				final Activity activity = ParkingMapFragment.this.getActivity();
				if ((activity != null) && !activity.isFinishing()) {

					Intent i = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
					// CLEAR_TOP closes activities above an existing offline activity in the task;
					// finishing the current one afterwards leaves only the offline screen, with a
					// fade.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

					activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					activity.finish();
				}
			}
		});
	}

	/**
	 * Reads "item_filter" from the arguments and falls back to "parking" when it is absent;
	 * getArguments() must be non-null here.
	 */
	private String getItemFilter() {

		String itemFilter = getArguments().getString("item_filter");
		return (itemFilter == null) ? "parking" : itemFilter;
	}

	/**
	 * Each show* method makes exactly one of the five views visible and hides the rest, so the
	 * last call decides what is on screen.
	 */
	private void showLoadingState() {
		mapWrapper.setVisibility(View.GONE);
		loadingScreen.setVisibility(View.VISIBLE);
		error404View.setVisibility(View.GONE);
		noInternetView.setVisibility(View.GONE);
		noItemFoundView.setVisibility(View.GONE);
	}

	private void showMapState() {
		mapWrapper.setVisibility(View.VISIBLE);
		loadingScreen.setVisibility(View.GONE);
		error404View.setVisibility(View.GONE);
		noInternetView.setVisibility(View.GONE);
		noItemFoundView.setVisibility(View.GONE);
	}

	protected void showError404() {
		mapWrapper.setVisibility(View.GONE);
		loadingScreen.setVisibility(View.GONE);
		error404View.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
		noItemFoundView.setVisibility(View.GONE);
	}

	protected void showNoInternet() {
		mapWrapper.setVisibility(View.GONE);
		loadingScreen.setVisibility(View.GONE);
		error404View.setVisibility(View.GONE);
		noInternetView.setVisibility(View.VISIBLE);
		noItemFoundView.setVisibility(View.GONE);
	}

	/**
	 * Unlike the other state methods, this one posts itself to the UI thread because the request
	 * callback calls it directly; it does nothing once the activity is gone or finishing.
	 */
	private void showNoItemFound() {
		final Activity activity = getActivity();
		if ((activity != null) && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {

					mapWrapper.setVisibility(View.GONE);
					loadingScreen.setVisibility(View.GONE);
					error404View.setVisibility(View.GONE);
					noInternetView.setVisibility(View.GONE);
					noItemFoundView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onResume() {
		// The cast assumes the host is EVMainActivity; the title and the menu are applied only
		// when the arguments carry a title.
		final EVMainActivity activity = (EVMainActivity) getActivity();
		if (activity != null) {

			final String title = getArguments().getString("title");
			if (title != null) {

				activity.setActionBarTitle(title, true);
				activity.setMenuEnabled(true);
			}
		}

		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The map is attached before the request so that it can start up while loading runs; a
		// non-null spot list skips a reload on this instance.
		attachMapFragment();

		if (parkingSpots == null) {
			loadParkingSpots();
		}
	}

	private void loadParkingSpots() {
		final ApiQuery query = new ApiQuery(ResourceTypes.ResourceType.PLACES_PARKING, getItemFilter(), null);
		final String urlPlaces = query.signedUrl();

		ApiRequest.Builder
				.get(urlPlaces)
				.authenticate()
				.setCallback(new ApiRequest.ApiCallback() {
					@Override
					public void onResponse(final JSONObject response, final boolean fromCache) {

						// parse parking spots
						final ArrayList<Place2> spots = new ArrayList<>();
						// A cached response is not parsed: it goes straight to the nothing-found
						// state, and parkingSpots stays null.
						if (fromCache) {
							showNoItemFound();
							return;
						}
						else {
							final PlacesParser parser = new PlacesParser(response);
							// Only Place2 items are kept. An empty list still reaches addMarkers,
							// which then centers on the selected city.
							for (final Object place : parser.getItems()) {
								if (place instanceof Place2) {
									spots.add((Place2) place);
								}
							}
						}

						final Activity activity = ParkingMapFragment.this.getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Assigned on the UI thread, where onMapReady also runs, so
									// whichever of the two comes second draws the markers.
									parkingSpots = spots;
									// create map markers
									if (map != null) {
										addMarkers();
									}
								}
							});
						}
					}

					@Override
					public void onError(String errorMessage) {
						final Activity activity = ParkingMapFragment.this.getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showError404();
								}
							});
						}
					}

					@Override
					public void onNetworkFailure() {
						final Activity activity = ParkingMapFragment.this.getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showNoInternet();
								}
							});
						}
					}
				}).build().start();
	}

	private void attachMapFragment() {
		if (mapFragment == null) {
			// Looks the map up by container id first, so that a map already held by the child
			// fragment manager is not added twice.
			mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_placeholder);
		}
		if ((mapFragment == null) && (getActivity() != null)) {
			// instantiate map view
			mapFragment = MapFragment.newInstance();
			getChildFragmentManager().beginTransaction().add(R.id.map_placeholder, mapFragment).commit();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Location layer and button are enabled only with location permission granted, because
		// setMyLocationEnabled throws without it.
		if (googleMap != null) {
			map = googleMap;
			map.getUiSettings().setMapToolbarEnabled(false);

			if (StoragePermissions.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
				// show my location
				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);
			}

			// create map markers
			if (parkingSpots != null) {
				addMarkers();
			}
		}
	}

	/**
	 * Adds one marker per located spot, collects their positions into bounds, installs the
	 * info-window, click and camera listeners, and ends in the map state even when no marker was
	 * added. Requires map to be non-null.
	 */
	private void addMarkers() {
		int mapPoints = 0;
		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (parkingSpots != null) {
			for (final Place2 spot : parkingSpots) {
				// Spots without a location are skipped and not counted, so a list made only of
				// such spots behaves like an empty one.
				if (spot.getLocation() == null) {
					continue;
				}

				final LatLng latLng = new LatLng(spot.getLocation().getLat(), spot.getLocation().getLon());
				// Address first, then description, with a blank line between them only when both
				// exist; e.g. address "A" and description "B" give "A\n\nB".
				String locationInfo = "";
				if (spot.getLocation().getAddress() != null) {
					locationInfo += spot.getLocation().getAddress();
				}

				if (spot.getDescription() != null) {
					if (!locationInfo.isEmpty()) {
						locationInfo += "\n\n";
					}
					locationInfo += spot.getDescription();
				}

				// The icon depends on the item filter, not on the spot, so all markers from one
				// load share it.
				final Marker marker = map.addMarker(
						new MarkerOptions()
								.position(latLng)
								.title(spot.getName())
								.infoWindowAnchor(0.5f, -0.1f)
								.snippet(locationInfo)
								.icon(BitmapDescriptorFactory.fromResource(getMarkerIcon()))
				);

				marker.setVisible(true);

				// The map keeps a single adapter, so each call replaces the previous one; the
				// popup is built from the clicked marker's own title and snippet.
				map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(final Marker marker) {
						final boolean navigationEnabled = LocationProvider.isLocationEnabled(getContext());

						final LayoutInflater inflater = LayoutInflater.from(getContext());
						final View view = inflater.inflate(R.layout.parking_popup, null);
						// The wrapper and both sections are three quarters of the screen width,
						// e.g. 810 px on a 1080 px wide screen.
						final int viewWidth = ScreenInfo.getInstance().getWidth() * 3 / 4;

						final LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.wrapper);
						wrapper.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

						final int detailsBackgroundColor = getResources().getColor(R.color.ev_parking_popup_background);
						final int navigationBackgroundColor;
						// With location off, the navigation section is hidden and the arrow takes
						// the details color, matching the section it now hangs from.
						if (navigationEnabled) {
							navigationBackgroundColor = getResources().getColor(R.color.ev_parking_popup_navigation_background);
						}
						else {
							navigationBackgroundColor = detailsBackgroundColor;
						}

						final ImageView arrowView = (ImageView) view.findViewById(R.id.arrow_down);
						arrowView.setImageDrawable(DrawableTinter.tint(R.drawable.parking_popover_arrow_down, navigationBackgroundColor));

						// navigation section
						final RelativeLayout navigationSection = (RelativeLayout) view.findViewById(R.id.navigation_section);
						navigationSection.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

						final DrawableHelper.RoundedBackgroundBuilder navigationSectionBackgroundBuilder = new DrawableHelper.RoundedBackgroundBuilder(navigationBackgroundColor)
								.setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_LEFT)
								.setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_RIGHT);

						ViewUtils.setBackground(navigationSection, navigationSectionBackgroundBuilder.build());
						navigationSection.setVisibility(navigationEnabled ? View.VISIBLE : View.GONE);

						// details section
						final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
						final LinearLayout detailsSection = (LinearLayout) view.findViewById(R.id.details_section);
						detailsSection.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

						final DrawableHelper.RoundedBackgroundBuilder detailsSectionBackgroundBuilder = new DrawableHelper.RoundedBackgroundBuilder(detailsBackgroundColor)
								.setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.TOP_LEFT)
								.setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.TOP_RIGHT);

						// if navigation is disabled, round the details section as well
						if (!navigationEnabled) {
							detailsSectionBackgroundBuilder
									.setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_LEFT)
									.setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_RIGHT);
						}

						ViewUtils.setBackground(detailsSection, detailsSectionBackgroundBuilder.build());
						detailsSection.setPadding(padding, padding, padding, padding);

						((ICTextView)view.findViewById(R.id.title)).setText(marker.getTitle());
						((ICTextView)view.findViewById(R.id.details)).setText(marker.getSnippet());

						return view;
					}

					@Override
					public View getInfoContents(final Marker marker) {
						return null;
					}
				});

				// Counts only markers that were actually added, because building bounds with no
				// points throws.
				mapPoints++;
				builder.include(latLng);
			}
		}

		// select marker when clicked, and deselect on second click
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override public boolean onMarkerClick(Marker marker) {
				// Tapping the selected marker again hides its window and clears the selection; any
				// other marker shows its window and becomes selected.
				if ((selectedMarker != null) && marker.equals(selectedMarker)) {
					marker.hideInfoWindow();
					selectedMarker = null;
				}
				else {
					marker.showInfoWindow();
					selectedMarker = marker;
				}

				// move map mapCamera on marker click
				final Projection projection = map.getProjection();
				// Centers on a point a quarter of the screen width above the marker so that the
				// popup fits; e.g. a marker at y=900 on a 1080 px screen targets y=630.
				final Point markerPoint = projection.toScreenLocation(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
				final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(projection.fromScreenLocation(new Point(markerPoint.x, markerPoint.y - ScreenInfo.getInstance().getWidth() /4)));
				map.animateCamera(cameraUpdate, 300, null);

				// Returning true consumes the click, so the map's default centering and window
				// handling don't run.
				return true;
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("geo:0,0?q=" + marker.getPosition().latitude + "," + marker.getPosition().longitude));

				final Activity activity = getActivity();
				if ((activity != null) && !activity.isFinishing()) {
					// startActivity throws when nothing handles the geo URI, so the click is
					// dropped when no app resolves it.
					List<ResolveInfo> providers = activity.getPackageManager().queryIntentActivities(intent, 0);
					if (providers.isEmpty()) {
						return;
					}

					startActivity(intent);
				}
			}
		});

		// The camera moves on the first camera change, after the map has been laid out, because
		// bounds with padding need a sized map. The listener then removes itself.
		if (mapPoints > 0) {
			final LatLngBounds bounds = builder.build();
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {

					// Move camera.
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
					// Remove listener to prevent position reset on camera move.
					map.setOnCameraChangeListener(null);
				}
			});
		} else {

			// With no markers, the camera falls back to the selected city at zoom 14.
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {

					// Move camera
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(EVAppController.getInstance().getAppSettings().getSelectedCity().getLatLng(), 14));
					// Remove listener to prevent position reset on camera move.
					map.setOnCameraChangeListener(null);
				}
			});
		}

		showMapState();
	}

	/**
	 * Matches prefixes of the item filter in order; e.g. "parcari-motociclete-x" gets
	 * R.drawable.parking_motociclete, and anything unmatched, including the default "parking",
	 * gets the generic marker.
	 */
	private int getMarkerIcon() {

		final String itemFilter = getItemFilter();

		if (itemFilter.startsWith("parking_ticket_spot")) {
			return R.drawable.parking_tickets_spot;
		}
		if (itemFilter.startsWith("rastele-pentru-biciclete")) {
			return R.drawable.parking_biciclete;
		}
		if (itemFilter.startsWith("parcari-motociclete")) {
			return R.drawable.parking_motociclete;
		}
		if (itemFilter.startsWith("parcari-autocare")) {
			return R.drawable.parking_autocare;
		}

		return R.drawable.parking_marker;
	}
}
