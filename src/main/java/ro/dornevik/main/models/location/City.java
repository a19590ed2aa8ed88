/*
 * Builds a city from JSON with an id, a location, and a display name that appends its country's
 * short name. Search queries are matched against that display name.
 */
package ro.dornevik.main.models.location;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

import ro.dornevik.main.models.api.Place3;

public class City implements Serializable, LocatedItem {
    private static final long serialVersionUID = -2626076595224925311L;

    private int id;
    private String nameLabel;
    private Place3 location;

    public City(JSONObject json, Country parentCountry) {
        id = json.optInt("id");
        // The parent country's short name must already be set; for name "Alba" and short name "XY"
        // the label is "Alba, XY".
        nameLabel = json.optString("name") + ", " + parentCountry.getShortName();
        location = new Place3(json.optJSONObject("location"));
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Case-insensitive substring test on the full label, so a query equal to the country's short
     * name also matches every city of that country.
     */
    public boolean matchesQuery(String query) {
        return getName().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    @Override
    public String getName() {
        return nameLabel;
    }

    @Override
    public Place3 getLocation() {
        return location;
    }
}
