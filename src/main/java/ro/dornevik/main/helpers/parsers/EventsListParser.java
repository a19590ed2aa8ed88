/*
 * Parses an event or place listing response into two results: the filter groups of the filter bar,
 * and the feed items, which mix Promotion ads with Event2 entries. The constructor sets up both
 * lists and the excluded id before parsing, so the getters work right after construction. Repeated
 * parseItems calls add to the existing lists.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.models.filter.FilterGroup;

public class EventsListParser {

    private ArrayList<Object> items;
	private ArrayList<FilterGroup> filters;
    /**
     * Id of one event to drop from the feed, or null to keep all events. It is compared exactly
     * with each Event2 id.
     */
    private final String excludedEventId;

    public EventsListParser(JSONObject jsonResponse, String excludedEventId) {
        
        items = new ArrayList<Object>();
	    filters = new ArrayList<FilterGroup>();
        this.excludedEventId = excludedEventId;
        parseItems(jsonResponse);
    }
    
    public void parseItems(JSONObject jsonResponse) {

	    JSONObject jsonFilterBar = jsonResponse.optJSONObject("filter_bar");
	    if (jsonFilterBar != null) {
		    JSONArray jsonFilters = jsonFilterBar.optJSONArray("filters");
		    if(jsonFilters != null) {
			    for (int i = 0; i < jsonFilters.length();i++){
				    filters.add(new FilterGroup(jsonFilters.optJSONObject(i)));
			    }
		    }
	    }

	    JSONArray jsonEvents = jsonResponse.optJSONArray("events");
	    // Place responses use a "places" array instead of "events", and both go through the same
	    // item handling.
	    if (jsonEvents == null) {
		    jsonEvents = jsonResponse.optJSONArray("places");
	    }

        if (jsonEvents != null) {

            for (int i = 0; i < jsonEvents.length(); i++) {

                JSONObject item = jsonEvents.optJSONObject(i);

                if (item.has("ad")) {
                    Promotion promotion = new Promotion(item.optJSONObject("ad"));
                    items.add(promotion);
                } else {
                    JSONObject eventJson = item.optJSONObject("event");
                    Event2 event = new Event2(eventJson);
                    // Example: with excludedEventId "42", an event whose id is "42" is left out,
                    // while ads and all other events are kept.
                    if (excludedEventId == null || excludedEventId.compareTo(event.getId()) != 0) {
                        items.add(event);
                    }
                }
            }
        }
    }
    
    public ArrayList<Object> getItems() {
        return items;
    }

	public ArrayList<FilterGroup> getFilters() {
		return filters;
	}
}
