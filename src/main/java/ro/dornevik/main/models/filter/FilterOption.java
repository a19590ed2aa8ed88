/*
 * One choosable filter value: a display name, the filter token written into the filter text, and a
 * selected flag that is read from the JSON and can be changed later by setSelected().
 */
package ro.dornevik.main.models.filter;

import java.io.Serializable;

import org.json.JSONObject;

public class FilterOption implements Serializable {
    private static final long serialVersionUID = -6648679139333573828L;

    private String name, filter;
    private boolean isSelected;

    public FilterOption(JSONObject filterOptionJSON) {
        this.name = filterOptionJSON.optString("name");
        this.filter = filterOptionJSON.optString("filter");
        this.isSelected = filterOptionJSON.optBoolean("selected");
    }

    public String getName() {
        return name;
    }

    public String getFilter() {
        return filter;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changing this does not update a FilterSet's text until that set's setFilters() runs again.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
