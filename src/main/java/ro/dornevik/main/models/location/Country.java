/*
 * Parses countries and their cities from JSON, and answers search queries for a country by
 * checking its own name and each city label. A Country can be built from an object wrapped under
 * "country" or from the bare object. The static helpers build lists from a "countries" array of
 * such wrapped entries. Each City receives the country so its label can include the short name.
 */
package ro.dornevik.main.models.location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.Place3;

public class Country implements Serializable, LocatedItem {
    private static final long serialVersionUID = 1710753472920093847L;

    private ArrayList<City> cities = new ArrayList<>();
    private int id;
    private String name;
    private String shortName;
    private Place3 location;

    public Country(JSONObject json) {
        // Unwraps {"country": {...}} so callers may pass either form.
        if (json.has("country")) {
            json = json.optJSONObject("country");
        }
        id = json.optInt("id");
        name = json.optString("name");
        // Must be set before the cities are parsed, since each City calls getShortName while
        // building its label.
        shortName = json.optString("short_name");
        location = new Place3(json.optJSONObject("location"));

        // Cities come from a "cities" array whose entries wrap each city under "city"; entries
        // that are not objects or lack that key are skipped.
        JSONArray jsonArray = json.optJSONArray("cities");
        JSONObject jsonObject;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    jsonObject = jsonObject.optJSONObject("city");
                    if (jsonObject != null) {
                        cities.add(new City(jsonObject, this));
                    }
                }

            }
        }

        // A single "city" object, if present, is appended after the cities from the array.
        jsonObject = json.optJSONObject("city");
        if (jsonObject != null) {
            cities.add(new City(jsonObject, this));
        }
    }

    public static ArrayList<Country> fromJsonObject(JSONObject json) {
        JSONArray jsonArray;
        // A null object, or one without a "countries" array, gives an empty list rather than null.
        if (json == null || (jsonArray = json.optJSONArray("countries")) == null) {
            return new ArrayList<>();
        }
        return fromJsonArray(jsonArray);
    }

    public static ArrayList<Country> fromJsonArray(JSONArray json) {
        if (json == null) {
            return new ArrayList<>();
        }
        ArrayList<Country> collection = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.optJSONObject(i);
            if (jsonObject != null) {
                jsonObject = jsonObject.optJSONObject("country");
                if (jsonObject != null) {
                    collection.add(new Country(jsonObject));
                }
            }
        }
        return collection;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Checks cities first, so a query matching any city label, including its short-name part,
     * returns true before the country name is tested.
     */
    public boolean matchesQuery(String query) {
        for (City city: cities) {
            if (city.matchesQuery(query)) {
                return true;
            }
        }
        return getName().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    public String getShortName() {
        return shortName;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Place3 getLocation() {
        return location;
    }
}
