/*
 * Describes one configured region: image ids, display name, realm, channel id, app secret, centre
 * coordinates and optional map bounds, all fixed at construction. Two cities are equal when their
 * realms match, which is how AppSettings matches a stored region against the configured list.
 */
package ro.dornevik.main.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;

public class City implements Serializable {

	/**
	 * Explicit id that Java serialization uses to check that a stored object and the current class
	 * agree.
	 */
	private static final long serialVersionUID = 6557232210020944926L;
	
	private int coverImage;
	private int userProfileImage;
	private int navBarImage;
	private String name;
	private String realm;
	private String channelId;
	private String appSecret;
	private double lat;
	private double lng;
	private double southwestBoundsLat;
	private double southwestBoundsLng;
	private double northeastBoundsLat;
	private double northeastBoundsLng;

	public City(int coverImage,
				int userProfileImage,
				int navBarImage,
				String name,
				String realm,
				String channelId,
				String appSecret,
				double lat,
				double lng,
				double southwestBoundsLat,
			    double southwestBoundsLng,
			    double northeastBoundsLat,
			    double northeastBoundsLng)
	{
		this.coverImage = coverImage;
		this.userProfileImage = userProfileImage;
		this.navBarImage = navBarImage;
		this.name = name;
		this.realm = realm;
		this.channelId = channelId;
		this.appSecret = appSecret;
		this.lat = lat;
		this.lng = lng;

		this.southwestBoundsLat = southwestBoundsLat;
		this.southwestBoundsLng = southwestBoundsLng;
		this.northeastBoundsLat = northeastBoundsLat;
		this.northeastBoundsLng = northeastBoundsLng;
	}

	@Override
	public boolean equals(Object o) {
		// Realm is the whole identity: name, coordinates and images are ignored. A null realm on
		// either side makes the cities unequal, even when a city is compared with itself.
		if( !( o instanceof City ) )
			return false;
		
		City city = (City) o;
		if (city.getRealm() == null || this.getRealm() == null) {
			return false;
		}
		return city.getRealm().equals(this.getRealm());
	}
	
	@Override
	public int hashCode() {
		// Hashes the realm alone, in line with equals.
		return realm.hashCode();
	}
	
	public int getCoverImage() {
		return coverImage;
	}

	public int getUserProfileImage() {
		return userProfileImage;
	}

	public int getNavBarImage() {
		return navBarImage;
	}

	public String getName() {
		return name;
	}

	public String getRealm() {
		return realm;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/**
	 * Builds a new LatLng on each call.
	 */
	public LatLng getLatLng() {
		return new LatLng(lat,lng);
	}

	/** Returns null when no bounds were configured (all corners are zero). */
	public LatLngBounds getBounds() {
		if (southwestBoundsLat == 0.0 && southwestBoundsLng == 0.0 &&
				northeastBoundsLat == 0.0 && northeastBoundsLng == 0.0) {
			return null;
		}

		// LatLngBounds takes the southwest corner first and the northeast corner second, matching
		// the field names.
		return new LatLngBounds(
				new LatLng(southwestBoundsLat, southwestBoundsLng),
				new LatLng(northeastBoundsLat, northeastBoundsLng));
	}
}
