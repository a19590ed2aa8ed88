/*
 * Holds a badge's icon and label read from a JSON object; a missing key leaves an empty string
 * rather than null.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class Badge implements Serializable {
    private static final long serialVersionUID = 48510798445976589L;

    private String icon;
    private String label;

    public Badge(JSONObject obj) {
        this.icon = obj.optString("icon");
        this.label = obj.optString("label");
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
