/*
 * Builds the list of LocationTag choices from a JSON array. The list always starts with one entry
 * made from the Context alone, which stays at index 0 ahead of the parsed ones. Elements that are
 * not JSON objects are skipped. A null array leaves only that first entry.
 */
package ro.dornevik.main.helpers.parsers;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.LocationTag;

public class ItemListBuilder {

    private ArrayList<LocationTag> items;

    public ItemListBuilder(JSONArray jsonResponse, Context context) {
        parseItems(jsonResponse, context);
    }

    public ArrayList<LocationTag> getItems() {
        return items;
    }

    public void parseItems(JSONArray jsonResponse, Context context) {

        items = new ArrayList<LocationTag>();

        items.add(new LocationTag(context));

        if (jsonResponse != null) {

            for (int i = 0; i < jsonResponse.length(); i++) {
                JSONObject item = jsonResponse.optJSONObject(i);
                if (item != null) {
                    LocationTag model = new LocationTag(item);
                    items.add(model);
                }
            }
        }
    }
}
