/*
 * Holds one filter group: its display name, the key used when building filter text, an image URL,
 * a filter type string, and its options in server order.
 */
package ro.dornevik.main.models.filter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterGroup implements Serializable {
    private static final long serialVersionUID = -5453435640864743775L;

    private String name, key, imageUrl, filterType;
    private ArrayList<FilterOption> options = new ArrayList<>();

    public FilterGroup(JSONObject filterGroupJSON) {
        this.name = filterGroupJSON.optString("name");
        this.key = filterGroupJSON.optString("key");
        this.imageUrl = filterGroupJSON.optString("image_url");
        this.filterType = filterGroupJSON.optString("filter_type");

        // A missing options array leaves the list empty; each element becomes a FilterOption whose
        // selected state comes from the JSON.
        JSONArray optionsArray = filterGroupJSON.optJSONArray("options");
        if (optionsArray != null)
        {
            for (int i = 0; i < optionsArray.length(); i++)
                this.options.add(new FilterOption(optionsArray.optJSONObject(i)));
        }
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFilterType() {
        return filterType;
    }

    public ArrayList<FilterOption> getOptions() {
        return options;
    }
}
