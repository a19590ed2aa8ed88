package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

import ro.dornevik.main.helpers.ResourceTypes;

/**
 * A typed value field with an optional title, description and label.
 */
public class InfoField implements Serializable {
    private static final long serialVersionUID = -8120733499072647608L;

    /**
     * The value
     */
    private String value;

    /**
     * The title of this details field
     */
    private String title = "";

    /**
     * The type of content.
     */
    private ResourceTypes.ResourceType contentType;

    private String description;

    private String label;

    /**
     * Creates a new InfoField from a given JSON object
     * @param obj the object
     */
    public InfoField(JSONObject obj) {
        // An empty value or case-insensitive "null" becomes null. description and label keep ""
        // when missing.
        this.value = obj.optString("value");
        if (this.value != null && (this.value.isEmpty() || this.value.compareToIgnoreCase("null") == 0)) {
            this.value = null;
        }
        this.contentType = ResourceTypes.fromApiName(obj.optString("type"));
        this.description = obj.optString("description");
        this.label = obj.optString("label");
    }

    public InfoField(ResourceTypes.ResourceType ct, String value, String title) {
        this.contentType = ct;
        this.value = value;
        this.title = title;
    }

    /**
     * Delegates to the JSON constructor first, then replaces the empty default title with the
     * given one.
     */
    public InfoField(String title, JSONObject obj) {
        this(obj);
        this.title = title;
    }

    public ResourceTypes.ResourceType getContentType() {
        return contentType;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getLabel() {
        return this.label;
    }

    public void setTitle(String newTitle) {
        this.title = newTitle;
    }
}
