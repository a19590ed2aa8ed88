/*
 * Builds event types from JSON, each with a key and a name. parseList reads the event_types array
 * and accepts entries that are either flat or wrapped in an event_type object.
 */
package ro.dornevik.main.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventType implements Serializable {
	private static final long serialVersionUID = 2054563432190828909L;

	private String key;
	private String name;

	private EventType(JSONObject jobj) {
		// Unwraps a nested event_type object so both shapes yield the same fields.
		if (jobj.has("event_type")) {
			jobj = jobj.optJSONObject("event_type");
		}
		this.key = jobj.optString("key");
		this.name = jobj.optString("name");
	}
	public String getKey() {
		return this.key;
	}
	public String getName() {
		return this.name;
	}

	public static ArrayList<EventType> parseList(JSONObject sourceJsonObject) {
		ArrayList<EventType> list = new ArrayList<>();

		JSONArray l = sourceJsonObject.optJSONArray("event_types");
		// A missing or non-array event_types yields an empty list.
		if(l==null) return list;
		for (int i = 0; i < l.length(); i++) {
			list.add(new EventType(l.optJSONObject(i)));
		}

		return list;
	}
}
