// Stand-in for Google Maps' GoogleMap: a map that draws nothing. It keeps the markers, lines, camera,
// padding and the camera, marker and info window listeners that the app gives it; camera updates are
// worked out for the size of the map's view (see Projection) and kept inside the target bounds and zoom limits that the app sets.
// After each camera move, and once when the map is first laid out, it tells the app's camera
// listeners on the main thread, after the call returns, as the real map does.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private LatLngBounds cameraTargetBounds;
    private float minZoom = MIN_ZOOM;
    private Marker infoWindowMarker;

    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** The map is shown in the given view (null before its fragment has one), whose size it uses. */
    GoogleMap(View view) {
        this.view = view;
    }

    /** The view's width, or the screen's while the view is not laid out. */
    int getWidth() {
        if (view == null) {
            return 0;
        }
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    /** The view's height, or the screen's while the view is not laid out. */
    int getHeight() {
        if (view == null) {
            return 0;
        }
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = Math.max(MIN_ZOOM, minZoomPreference);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, getWidth(), getHeight(), padding);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.apply(this);
        LatLng target = position.target;
        if (cameraTargetBounds != null) {
            target = new LatLng(Math.max(cameraTargetBounds.southwest.latitude, Math.min(cameraTargetBounds.northeast.latitude, target.latitude)),
                    Math.max(cameraTargetBounds.southwest.longitude, Math.min(cameraTargetBounds.northeast.longitude, target.longitude)));
        }
        float zoom = Float.isNaN(position.zoom) ? minZoom : Math.max(minZoom, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(target, zoom, position.tilt, position.bearing);
        notifyCamera(true);
    }

    /** The stand-in draws nothing, so an animation ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    /** Tells the camera listeners set at the time it runs; a move also tells that it started. */
    private void notifyCamera(final boolean moved) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (moved && onCameraMoveStartedListener != null) {
                    onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                }
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** Called by the map's fragment once the app has the map: the map is laid out at its camera. */
    void onLaidOut() {
        notifyCamera(false);
    }

    /** The markers that the app has added, in order (the map draws none; tests read them). */
    public List<Marker> getMarkers() {
        return markers;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
    }

    /**
     * For Marker.showInfoWindow: hides the window shown before and asks the adapter for the view of
     * this one (its whole window, or else its contents).
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            infoWindowMarker.hideInfoWindow();
        }
        infoWindowMarker = marker;
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
    }

    /**
     * A hook for tests: a tap on the marker (infoWindow false) or on its info window, handled as the
     * real map does: a marker tap that the listener leaves unhandled shows the marker's info window.
     */
    public void tap(Marker marker, boolean infoWindow) {
        if (infoWindow) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        } else if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }
}
