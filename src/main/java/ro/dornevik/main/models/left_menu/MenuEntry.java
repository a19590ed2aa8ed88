package ro.dornevik.main.models.left_menu;

import java.io.Serializable;

import org.json.JSONObject;

import ro.dornevik.main.models.api.InfoField;

/**
 * A list entry built from API JSON. The entry type and section are supplied by the caller, not
 * read from the JSON.
 */
public class MenuEntry implements Serializable {

    private static final long serialVersionUID = 6466172336649815503L;

    /**
     * Information received from the API
     */
    private String uid = null;
    private String firstName;
    private String parentId = null;
    private String lastName;
    private String name;
    private String formattedCategory;
    private String category;
    private int id;
    private InfoField action = null;
    private String contentType;

    /**
     * Image URL and information given by the caller
     */
    private String imageUrl;
    private String type;
    private int sectionId;


    /**
     * Builds a menu entry from its JSON representation.
     *
     * @param jsonObject the entry's JSON
     * @param type the entry type, such as event or place
     * @param sectionId the section holding the entry
     */
    public MenuEntry(JSONObject jsonObject, String type, int sectionId) {
        super();

        this.sectionId = sectionId;
        this.type = type;
        id = jsonObject.optInt("id");
        firstName = jsonObject.optString("first_name");
        lastName = jsonObject.optString("last_name");
        name = jsonObject.optString("name");
        contentType = jsonObject.optString("content_type");
        // Surrounding whitespace is removed from the name, and InfoField below also receives the
        // trimmed name.
        if(name != null) name = name.trim();

        imageUrl = jsonObject.optString("image_url");

        // Type names compare case-insensitively, and the type must not be null. Any type other
        // than event or place reads "place_id" and "place_name", and its formatted category equals
        // its category.
        if(type.compareToIgnoreCase("event") == 0 ||
            type.compareToIgnoreCase("place") == 0) {
            // Both have uid
            uid = jsonObject.optString("uid");
            category = jsonObject.optString("category");

            if(type.compareToIgnoreCase("event") == 0) {
                // Event has category labels for event type name and parent_id
                parentId = jsonObject.optString("parent_id");
                formattedCategory = jsonObject.optString("event_type_name_label");
            }
            else {
                // Place has category labels
                formattedCategory = jsonObject.optString("category_labels");
            }

            // A group is its own parent
            if(jsonObject.optBoolean("is_group")) {
                parentId = uid;
            }

            // Empty or literal "null" parent ids become null. A place gets a parent id only when
            // it is a group.
            if(parentId != null &&
                (parentId.isEmpty() || parentId.compareToIgnoreCase("null") == 0)
            )
                parentId = null;
        }
        else {
            uid = jsonObject.optString("place_id");
            category = jsonObject.optString("place_name");
            formattedCategory = category;
        }

        // An action is built only when "action" holds a JSON object; otherwise getAction() returns
        // null.
        JSONObject actionObj = jsonObject.optJSONObject("action");
        if(actionObj != null)
            action = new InfoField(name, actionObj);

    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFormattedCategory() { return formattedCategory; }

    public InfoField getAction() { return action; }
}
