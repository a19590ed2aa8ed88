package apistub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): what the server holds. A seed's arrays are collections of items
 * (appended when several seeds name the same one), its objects are named objects. Every item has an
 * integer "id", given on load or add when it has none. Items are shared, so a route edits them in place.
 */
public final class JsonStore {
    private final Map<String, List<JSONObject>> collections = new HashMap<>();
    private final Map<String, JSONObject> objects = new HashMap<>();
    private int lastId;

    synchronized void load(JSONObject seed) throws JSONException {
        for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
            String name = keys.next();
            JSONArray items = seed.optJSONArray(name);
            if (items == null) {
                objects.put(name, seed.getJSONObject(name));
                continue;
            }
            for (int i = 0; i < items.length(); i++) {
                lastId = Math.max(lastId, items.getJSONObject(i).optInt("id"));
            }
            for (int i = 0; i < items.length(); i++) {
                add(name, items.getJSONObject(i));
            }
        }
    }

    /** A copy of the collection's list, in store order; empty when the collection is unknown. */
    public synchronized List<JSONObject> list(String collection) {
        return new ArrayList<>(items(collection));
    }

    public synchronized JSONObject find(String collection, Object id) {
        return findBy(collection, "id", String.valueOf(id));
    }

    /** The first item whose value under key reads as value, or null. */
    public synchronized JSONObject findBy(String collection, String key, String value) {
        for (JSONObject item : items(collection)) {
            if (item.has(key) && String.valueOf(item.opt(key)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** Adds the item, giving it a new id unless it has one. */
    public synchronized JSONObject add(String collection, JSONObject item) {
        try {
            if (!item.has("id")) {
                item.put("id", ++lastId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        items(collection).add(item);
        return item;
    }

    public synchronized boolean remove(String collection, JSONObject item) {
        return items(collection).remove(item);
    }

    /** A named object of the seeds, or null. */
    public synchronized JSONObject object(String name) {
        return objects.get(name);
    }

    private List<JSONObject> items(String collection) {
        List<JSONObject> items = collections.get(collection);
        if (items == null) {
            items = new ArrayList<>();
            collections.put(collection, items);
        }
        return items;
    }
}
