/*
 * Parses a notification from JSON and tags it as USER or DEVICE by the caller's choice. When a
 * call_to_action object exists, its InfoField title is the message with the HTML markup stripped.
 * dateComparator orders notifications newest first by created_at.
 */
package ro.dornevik.main.models.api;

import android.text.Html;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

import ro.dornevik.main.helpers.date.SmartDate;

public class Notification implements Serializable {
    private static final long serialVersionUID = -4942811235136103575L;

    private int id;
    private String createdAt;
    private String imageUrl;
    private String message;
    private boolean hasBeenRead;
    private InfoField action;
    private  NotificationType type;

    public enum NotificationType{
        USER, DEVICE
    }

    public Notification(JSONObject json, NotificationType type){
        this.type = type;
        id = json.optInt("id");
        createdAt = json.optString("created_at");
        imageUrl = json.optString("image_url");
        // A literal "null" or empty image_url becomes null, so callers test a single case.
        if(imageUrl != null && (imageUrl.compareToIgnoreCase("null") == 0 || imageUrl.isEmpty())) imageUrl = null;
        message = json.optString("message");
        hasBeenRead = json.optBoolean("has_been_read");
        JSONObject actionJson = json.optJSONObject("call_to_action");
        if(actionJson != null){
            action = new InfoField(actionJson);
            // Html.fromHtml renders the message's HTML and toString keeps only the text, which
            // becomes the action title.
            action.setTitle(Html.fromHtml(message).toString());
        }
    }

    public void setHasBeenRead(boolean hasBeenRead) {
        this.hasBeenRead = hasBeenRead;
    }

    public int getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public boolean isHasBeenRead() {
        return hasBeenRead;
    }

    public InfoField getAction() {
        return action;
    }

    public NotificationType getType() {
        return type;
    }

    /**
     * Each comparison parses both created_at strings into Dates and compares date2 against date1,
     * so later dates sort first; for example, Monday's notification comes before Sunday's.
     */
    public static Comparator<Notification> dateComparator(){
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDate((Notification) o1, (Notification) o2);
            }

            public int compareByDate(Notification notification1, Notification notification2) {
                Date date1 = new SmartDate(notification1.getCreatedAt()).getDate();
                Date date2 = new SmartDate(notification2.getCreatedAt()).getDate();
                return date2.compareTo(date1);
            }
        };
    }
}
