/*
 * Turns the "notifications" array of a response into Notification models. Each model is tagged
 * with the type passed to the constructor, which parses right away.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.Notification;
import ro.dornevik.main.models.api.Notification.NotificationType;

public class NotificationsParser {

	private ArrayList<Notification> notifications;
	
	public NotificationsParser (JSONObject jsonResponse, NotificationType notificationType) {
		notifications = new ArrayList<Notification>();
		parseNotifications(jsonResponse, notificationType);
	}

    public ArrayList<Notification> getNotifications() {
	    return notifications;
    }

	private void parseNotifications(JSONObject jsonResponse, NotificationType notificationType) {
		
		JSONArray jsonNotifications = jsonResponse.optJSONArray("notifications");
		
		if (jsonNotifications != null) {
			
			for(int i = 0 ; i < jsonNotifications.length() ; i++) {
				
				JSONObject item = jsonNotifications.optJSONObject(i);
				// Each element wraps its payload under a "notification" key. Every element adds
				// one Notification, so the list has as many entries as the array.
				Notification notification = new Notification(item.optJSONObject("notification"), notificationType);
				notifications.add(notification);
			}
		}
	}
}
