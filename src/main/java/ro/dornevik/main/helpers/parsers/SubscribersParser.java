/*
 * Builds UserProfile models from a response that lists subscribers under "subscribers", or users
 * under "users" when that key is absent.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.UserProfile;

public class SubscribersParser {

	private ArrayList<UserProfile> subscribers;
	
	public SubscribersParser(JSONObject jsonResponse) {
		subscribers = new ArrayList<UserProfile>();
		parseSubscribers(jsonResponse);
	}

	public ArrayList<UserProfile> getSubscribers() {
		return subscribers;
	}

	public void parseSubscribers(JSONObject jsonResponse) {

		JSONArray jsonSubscribers = null;

		// The choice depends only on whether the key is present. If "subscribers" exists but is
		// not an array, "users" is not tried and the list stays empty.
		if (jsonResponse.has("subscribers")) {
			jsonSubscribers = jsonResponse.optJSONArray("subscribers");
		} else {
			jsonSubscribers = jsonResponse.optJSONArray("users");
		}

		if (jsonSubscribers != null) {

			for (int i = 0; i < jsonSubscribers.length(); i++) {

				JSONObject item = jsonSubscribers.optJSONObject(i);

				// Subscriber entries have the shape {"subscriber": {"user": {...}}}, while user
				// entries are {"user": {...}}. Unwrapping first lets both reach the same "user"
				// lookup.
				if (item.has("subscriber")) {
					item = item.optJSONObject("subscriber");
				}

				JSONObject subscriberJson = item.optJSONObject("user");
				UserProfile subscriber = new UserProfile(subscriberJson);
				subscribers.add(subscriber);
			}
		}
	}
}
