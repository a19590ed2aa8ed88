package ro.dornevik.main.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Locale;

/**
 * The device's location, from the framework's providers. Updates run between startUpdates and
 * stopUpdates, when the app may read the location; without the permission there are none.
 */
public class LocationProvider implements LocationListener {

    private static final String TAG = LocationProvider.class.getSimpleName();

    private final LocationManager manager;
    private Location location;

    public LocationProvider(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The latest location of the updates, or null before the first.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * The latest location of the updates, else the newest that a provider still knows, else null.
     */
    public Location getLastLocation() {
        if (location != null) {
            return location;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            }
        } catch (SecurityException e) {
            Logger.debug(TAG, "no location permission");
        }
        return best;
    }

    /**
     * The distance in metres from location to the given point.
     */
    public double distanceBetween(Location location, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, result);
        return result[0];
    }

    public void startUpdates() {
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 60000L, 50f, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Logger.debug(TAG, "no location permission");
        }
    }

    public void stopUpdates() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A distance in kilometres as the API gives it ("0.42", "12.3"): metres below one kilometre, else
     * kilometres with one decimal ("420 m", "12.3 km"). Text that is no number is shown as it is.
     */
    public static String formatDistance(String kilometres) {
        try {
            double km = Double.parseDouble(kilometres);
            return km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
        } catch (NumberFormatException e) {
            return kilometres;
        }
    }
}
