/*
 * Parses place or service listings into two lists: feed items that mix Promotion ads with Place2
 * entries, and the Place3 locations of those places. It accepts either a bare array or a response
 * object, and both forms go through parseArray. The object form looks for "places", then
 * "services", then "place". Null input leaves both lists empty.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.models.api.Promotion;

public class PlacesParser {

    private ArrayList<Object> items;
    /**
     * Holds only non-null locations, so it can be shorter than the number of places in items.
     */
    private ArrayList<Place3> services;

    public PlacesParser(JSONArray jsonPlaces) {
        items = new ArrayList<Object>();
        services = new ArrayList<Place3>();
        if (jsonPlaces != null) parseArray(jsonPlaces);
    }
    
    public PlacesParser(JSONObject jsonResponse) {
        
        items = new ArrayList<Object>();
        services = new ArrayList<Place3>();
        if (jsonResponse != null) parseObject(jsonResponse);
    }

    private void parseArray(JSONArray jsonPlaces) {
	    if (jsonPlaces != null) {

            for (int i = 0; i < (jsonPlaces).length(); i++) {

                JSONObject item = jsonPlaces.optJSONObject(i);

                // Ads come first. Otherwise the payload is read from "place", or else from
                // "service", and an element with neither adds nothing.
                if (item.has("ad")) {
                    Promotion promotion = new Promotion(item.optJSONObject("ad"));
                    items.add(promotion);
                } else {
                    JSONObject placeJson = null;

                    if (item.has("place")) {
                        placeJson = item.optJSONObject("place");
                    } else if (item.has("service")) {
                        placeJson = item.optJSONObject("service");
                    }

                    if (placeJson != null) {
                        Place2 place = new Place2(placeJson);
                        items.add(place);
                        // Example: three places, one of them without a location, give an items
                        // list of three and a services list of two.
                        if (place.getLocation() != null) services.add(place.getLocation());
                    }
                }
            }
        }
    }

    private void parseObject(JSONObject jsonResponse) {

        JSONArray jsonPlaces = null;
	    jsonPlaces = jsonResponse.optJSONArray("places");
	    if (jsonPlaces == null) jsonPlaces = jsonResponse.optJSONArray("services");
	    if (jsonPlaces == null) jsonPlaces = jsonResponse.optJSONArray("place");

	    if (jsonPlaces != null) {
		    parseArray(jsonPlaces);
	    }
    }
    
    public ArrayList<Object> getItems() {
        return items;
    }
    public ArrayList<Place3> getServices() {
        return services;
    }
}
