/*
 * Supplies the custom info window shown over Google Maps markers, turning each marker into place
 * data through lookup maps set by the caller. A single EVMapInfoWindowView is created once and
 * refilled for each marker. Logos load asynchronously through the app's Volley ImageLoader. When a
 * logo arrives, the open window is hidden and shown again so the map picks up the new bitmap.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.MapUtils;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.views.map.EVMapInfoWindowView;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private static final String TAG = "q";

    /**
     * Reused for every marker, so it only ever holds the content of the most recently built
     * window.
     */
    private EVMapInfoWindowView infoWindowView;
    private HashMap<Marker, Place3> locationMap;
    private HashMap<MapUtils.MapMarkerItem, Place3> tagMap;
    private HashMap<Marker, Place2> clusterMap;

    public void setLocationMap(HashMap<Marker, Place3> locationMap) {
        this.locationMap = locationMap;
    }

    public void setTagMap(HashMap<MapUtils.MapMarkerItem, Place3> tagMap) {
        this.tagMap = tagMap;
    }

    public MapInfoWindowAdapter(Context context) {
        infoWindowView = new EVMapInfoWindowView(context);
    }

    public int getDistanceToCompensate() {
        return infoWindowView.getDistanceToCompensate();
    }

    @Override
    public View getInfoContents(Marker marker) {
        // force a resize
        if (marker != null && marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
        // Returns null, so this method never supplies contents of its own. It is also called
        // directly from getInfoWindow and from the image callback to trigger the hide and show
        // refresh.
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {

        String name = null;
        String address = null;
        String imageUrl = null;

        // At least one lookup map must be set before any marker's window is requested.
        if (locationMap == null && clusterMap == null && tagMap == null)
            throw new IllegalStateException(TAG + " must have either a locationHashMap or clusterHashMap set.");

        // Lookup order is locationMap, then clusterMap, then tagMap; only the first non-null map
        // is consulted.
        if (locationMap != null) {
            Place3 locationMarker = locationMap.get(marker);
            // A Place3 without an id is shown by its address alone, used as the title, with no
            // subtitle or logo.
            if (locationMarker.getId() != null) {
                name = locationMarker.getName();
                address = locationMarker.getAddress();
                imageUrl = locationMarker.getLogoUrl();
            } else
                name = locationMarker.getAddress();
        } else if (clusterMap != null) {
            Place2 clusterMarker = clusterMap.get(marker);
            name = clusterMarker.getName();
            address = clusterMarker.getLocation().getAddress();
            imageUrl = clusterMarker.getLogoUrl();
            // A profile tracking event is sent each time a cluster marker's window is built.
            TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, clusterMarker.getId(), null);
        } else if (tagMap != null) {
            // This path uses the marker's attached MapMarkerItem as the key instead of the Marker
            // itself; a marker with no tag gets no window.
            MapUtils.MapMarkerItem tag = (MapUtils.MapMarkerItem) marker.getTag();
            if (tag != null) {
                Place3 locationMarker = tagMap.get(tag);
                if (locationMarker.getId() != null) {
                    name = locationMarker.getName();
                    address = locationMarker.getAddress();
                    imageUrl = locationMarker.getLogoUrl();
                } else
                    name = locationMarker.getAddress();
            }
        }

        // Returning null lets the map fall back to getInfoContents and then to its default window
        // for this marker.
        if (name == null)
            return null;

        infoWindowView.setTexts(name, address);

        if (imageUrl == null) {
            infoWindowView.setHasPicture(false);
            getInfoContents(marker);
        } else {
            infoWindowView.setHasPicture(true);
            // The placeholder shows until the logo arrives, and it stays if loading fails, since
            // the error callback does nothing.
            infoWindowView.getImage().setImageResource(R.drawable.placeholder_logo);

            EVAppController.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    // Volley can call back first without a bitmap when the image is not cached, so
                    // only a real bitmap triggers the refresh.
                    if (imageContainer.getBitmap() != null) {
                        infoWindowView.getImage().setImageBitmap(imageContainer.getBitmap());
                        getInfoContents(marker);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        }

        return infoWindowView;
    }

}
