package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One attribute section of a place: a title with an icon, and its text. obj must not be null;
 * each missing key reads as an empty string.
 */
public class InfoField2 implements Serializable {
    private static final long serialVersionUID = 3411290712561960318L;

    private String title;
    private String description;
    private String iconUri;

    public InfoField2(JSONObject obj) {
        this.title = obj.optString("title");
        this.description = obj.optString("description");
        this.iconUri = obj.optString("icon_url");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUri() {
        return iconUri;
    }
}
