package apistub;

import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): GET app_settings.json, the seed's left menu ("app_menu") and
 * homepages ("app_homepage", "app_homepage_v2", their pictures made addresses on this server), sent when the app's "timestamp" (seconds) is unset (-1)
 * or older than the seed's "updated_at", and always the count of unread notifications, those of the
 * signed-in user and those meant for everyone that the calling device has not read or deleted. The seed
 * also holds the cities whose app secrets sign requests (Auth).
 */
final class Settings implements ApiServer.Area {

    @Override
    public String seed() {
        return "settings";
    }

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        server.route("GET", "app_settings.json", request -> {
            JSONObject settings = store.object("app_settings");
            JSONObject answer = new JSONObject();
            long timestamp = Long.parseLong(request.param("timestamp", "-1"));
            if (timestamp == -1 || timestamp < settings.optLong("updated_at")) {
                for (String key : new String[] {"app_menu", "app_homepage", "app_homepage_v2"}) {
                    answer.put(key, Places.withHost(settings.get(key), request));
                }
            }
            int unread = 0;
            for (JSONObject notification : store.list("notifications")) {
                boolean mine = !notification.has("user_id") && !"deleted".equals(Profiles.deviceState(notification, request))
                        || request.user() != null && notification.opt("user_id").equals(request.user().opt("id"));
                if (mine && !Profiles.isRead(notification, request)) {
                    unread++;
                }
            }
            answer.put("unread_notifications", Response.obj("total_notification_size", unread));
            return Response.ok(answer);
        });
    }
}
