/*
 * Models a map place read from JSON: coordinates, address, details, name, id and logo URL. Both
 * constructors share parse for the location fields. The first also reads name, id and logo from
 * the same object, while the second takes them from the caller. getLatLng builds the map
 * coordinate on first use.
 */
package ro.dornevik.main.models.api;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

public class Place3 implements Serializable
{
    private static final long serialVersionUID = 8176209796844820154L;
    private double lat;
    private double lon;
    private String address;
    private String details;
    private String name;
    private String id;
    private String logoUrl;
    // built lazily, not serialized
    private transient LatLng latLng = null;

    public Place3(JSONObject obj)
    {
        parse(obj);
        // Only this constructor turns the text "null" in details into null. It also turns an empty
        // or "null" id into null.
        if (details != null && details.compareToIgnoreCase("null") == 0)
            details = null;
        this.name = obj.optString("name");
        this.id = obj.optString("id");
        if (id != null && (id.isEmpty() || id.compareToIgnoreCase("null") == 0))
            id = null;
        this.logoUrl = obj.optString("logo_url");
    }

    public Place3(JSONObject obj, String id, String name, String logoUrl)
    {
        parse(obj);
        this.name = name;
        this.id = id;
        this.logoUrl = logoUrl;
    }

    private void parse(JSONObject obj)
    {
        this.lat = obj.optDouble("lat");
        // Longitude comes from the key "long"; a missing coordinate becomes NaN from optDouble.
        this.lon = obj.optDouble("long");
        this.address = obj.optString("address");
        this.details = obj.optString("details");
    }

    public double getLat()
    {
        return lat;
    }

    public double getLon()
    {
        return lon;
    }

    public String getDetails()
    {
        return details;
    }

    public String getAddress()
    {
        return address;
    }

    public String getName()
    {
        return name;
    }

    public String getId()
    {
        return id;
    }

    public String getLogoUrl()
    {
        return logoUrl;
    }

    public LatLng getLatLng()
    {
        // The field is transient, so it is null again after deserialization and is rebuilt here
        // from lat and lon.
        if (latLng == null)
            latLng = new LatLng(lat, lon);
        return latLng;
    }
}
