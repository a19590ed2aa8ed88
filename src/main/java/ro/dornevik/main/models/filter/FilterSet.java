/*
 * Parses filter groups and sort options from JSON and turns the selected filter options into
 * URL-ready text plus a list of option names to show. The text is rebuilt only by the constructor
 * and setFilters(), so selections changed on options afterwards are not reflected until
 * setFilters() is called.
 */
package ro.dornevik.main.models.filter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterSet implements Serializable {
    private static final long serialVersionUID = 7044572230911341047L;

    private ArrayList<FilterGroup> filters = new ArrayList<>();
    private ArrayList<SortOption> sorts = new ArrayList<>();
    private String filtersUrlText;
    /**
     * Names of the selected options in group order, replaced as a whole on each rebuild.
     */
    private ArrayList<String> filtersToDisplay = new ArrayList<>();

    public FilterSet(JSONObject json) {
        // Parse the filter groups
        JSONArray groupsArray = json.optJSONArray("filters");
        if (groupsArray != null)
        {
            for (int i = 0; i < groupsArray.length(); i++)
                filters.add(new FilterGroup(groupsArray.optJSONObject(i)));
        }

        // Parse the sort options
        JSONArray sortsArray = json.optJSONArray("sorts");
        if (sortsArray != null)
        {
            for (int i = 0; i < sortsArray.length(); i++)
                sorts.add(new SortOption(sortsArray.optJSONObject(i)));
        }

        buildFilterText();
    }

    private void buildFilterText() {
        // Built into a local list and swapped in at the end, so each rebuild replaces the field
        // rather than adding to it.
        ArrayList<String> filtersToDisplay = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder("");

        // Identify if any filters are selected
        for (FilterGroup group: this.filters)
        {
            try {
                Boolean isFirstAdded = false;
                String groupKey = URLEncoder.encode(group.getKey(), "utf-8");
                for (FilterOption filterOption: group.getOptions())
                {
                    if (filterOption.isSelected())
                    {
                        // Within a group, the first selected option writes "key%20filter" (an
                        // encoded space), and each later one adds "%7C" (an encoded pipe) and its
                        // filter; groups are joined by commas. So key price with 1 and 2 selected,
                        // plus key area with north, gives price%201%7C2,area%20north. Only the key
                        // is URL-encoded; filter tokens are appended as given.
                        if (isFirstAdded)
                        {
                            stringBuilder.append("%7C");
                            stringBuilder.append(filterOption.getFilter());
                        }
                        else
                        {
                            if (stringBuilder.length() != 0)
                                stringBuilder.append(",");
                            stringBuilder.append(groupKey);
                            stringBuilder.append("%20");
                            stringBuilder.append(filterOption.getFilter());
                            isFirstAdded = true;
                        }

                        filtersToDisplay.add(filterOption.getName());
                    }
                }
            }
            catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        this.filtersUrlText = stringBuilder.toString();
        this.filtersToDisplay = filtersToDisplay;
    }

    public ArrayList<FilterGroup> getFilters() {
        return filters;
    }

    public ArrayList<SortOption> getSorts() {
        return sorts;
    }

    public void setFilters(ArrayList<FilterGroup> filters) {
        this.filters = filters;
        buildFilterText();
    }

    /**
     * Sorts play no part in the filter text, so no rebuild is needed here.
     */
    public void setSorts(ArrayList<SortOption> sorts) {
        this.sorts = sorts;
    }

    public String getFiltersUrlText() {
        return filtersUrlText;
    }

    public ArrayList<String> getFiltersToDisplay() {
        return filtersToDisplay;
    }
}
