/*
 * Parses a promotion from JSON into id, name, an optional description and call-to-action label, a
 * cover URL and an optional action. An empty description or label, or one holding the text null,
 * becomes null, while coverUrl is kept exactly as read.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class Promotion implements Serializable {
    private static final long serialVersionUID = 5858548738936331436L;

    private String id;
    private String name;
    private String description;
    private String callToActionLabel;
    private String coverUrl;
    private InfoField action;

    public Promotion(JSONObject o) {
        id = o.optString("id");
        name = o.optString("name");
        description = o.optString("description");
        if (description != null && (description.isEmpty() || description.compareToIgnoreCase("null") == 0)) {
            description = null;
        }
        callToActionLabel = o.optString("call_to_action_label");
        if (callToActionLabel != null && (callToActionLabel.isEmpty() || callToActionLabel.compareToIgnoreCase("null") == 0)) {
            callToActionLabel = null;
        }
        coverUrl = o.optString("cover_url");
        JSONObject actionObject = o.optJSONObject("action");
        // An action object with no keys counts as absent, so getAction returns null for both a
        // missing and an empty action; unlike Article and Event, no name is passed to the action.
        if (actionObject != null && actionObject.length() != 0) {
            action = new InfoField(actionObject);
        } else {
            action = null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public InfoField getAction() {
        return action;
    }

    public String getCallToActionLabel() {
        return callToActionLabel;
    }
}
