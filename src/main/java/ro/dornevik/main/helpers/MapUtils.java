package ro.dornevik.main.helpers;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

import ro.dornevik.main.EVAppController;

/**
 * Static map images, encoded route polylines and the markers of clustered place maps.
 */
public class MapUtils {

    /**
     * Storage key of the static map service's address, which ends with "?" and one parameter.
     */
    public static final String STATIC_MAP_ADDRESS_KEY = "staticMapBaseUrl";

    /**
     * The static map service's address, read from storage on each call, to which callers append
     * "&name=value" parameters.
     */
    public static StringBuilder getStaticMapBaseUrl() {
        return new StringBuilder(EVAppController.getInstance().getStorage()
                .getString(STATIC_MAP_ADDRESS_KEY, "https://maps.googleapis.com/maps/api/staticmap?sensor=false"));
    }

    /**
     * A map image of width x height pixels centred on the point, with a marker on it. The service
     * serves at most 640 px a side, so wider images ask for half the size at scale 2, as the
     * incident map does.
     */
    public static String buildStaticMapUrl(int width, int height, double latitude, double longitude) {
        int scale = width > 640 ? 2 : 1;
        return getStaticMapBaseUrl()
                .append("&center=").append(latitude).append(",").append(longitude)
                .append("&zoom=15")
                .append("&size=").append(width / scale).append("x").append(height / scale)
                .append("&scale=").append(scale)
                .append("&markers=").append(latitude).append(",").append(longitude)
                .toString();
    }

    /**
     * Once the layout has its size, shows the map of the point in the image at that size.
     */
    public static void loadMapImageOnLayout(final SimpleDraweeView image, final View layout, final double latitude, final double longitude) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layout.getWidth() == 0) {
                    return;
                }
                ViewUtils.removeLayoutListener(layout, this);
                image.setImageURI(Uri.parse(buildStaticMapUrl(layout.getWidth(), Math.max(1, layout.getHeight()), latitude, longitude)));
            }
        });
    }

    /**
     * Decodes a route in Google's encoded polyline format: each coordinate is the difference to
     * the previous one, in 1e-5 degrees, written in 5-bit chunks offset by 63.
     */
    public static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0, shift = 0, chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * A place on a clustered map; the tag holds the place's id.
     */
    public static class MapMarkerItem implements ClusterItem {
        private final LatLng position;
        private BitmapDescriptor icon;
        private float infoWindowAnchorU = 0.5f;
        private float infoWindowAnchorV = 0f;
        private String title;
        private String tag;

        public MapMarkerItem(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        public void setIcon(BitmapDescriptor icon) {
            this.icon = icon;
        }

        public void setInfoWindowAnchor(float u, float v) {
            this.infoWindowAnchorU = u;
            this.infoWindowAnchorV = v;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * Gives each item's marker the item's icon, title and info window anchor, and tags the marker
     * with the item, so that taps on a marker find their item.
     */
    public static class MarkerRenderer extends DefaultClusterRenderer<MapMarkerItem> {

        public MarkerRenderer(Context context, GoogleMap map, ClusterManager<MapMarkerItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MapMarkerItem item, MarkerOptions markerOptions) {
            markerOptions.title(item.title).infoWindowAnchor(item.infoWindowAnchorU, item.infoWindowAnchorV);
            if (item.icon != null) {
                markerOptions.icon(item.icon);
            }
        }

        @Override
        protected void onClusterItemRendered(MapMarkerItem item, Marker marker) {
            marker.setTag(item);
        }
    }
}
