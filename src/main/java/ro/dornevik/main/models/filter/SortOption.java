/*
 * One sort choice with a display name and a scope string. Unlike FilterOption, it ignores any
 * selected flag in the JSON, always starts unselected, and changes only through setSelected().
 */
package ro.dornevik.main.models.filter;

import java.io.Serializable;

import org.json.JSONObject;

public class SortOption implements Serializable {
    private static final long serialVersionUID = 4456440617368041471L;

    private String name, scope;
    private boolean isSelected;

    public SortOption(JSONObject sortOptionJSON) {
        this.name = sortOptionJSON.optString("name");
        this.scope = sortOptionJSON.optString("scope");
        this.isSelected = false;
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
