/*
 * Expands brace-delimited tokens in a URL template with values from the app settings, the user
 * session and the session manager, then makes sure the result has an http or https scheme.
 */
package ro.dornevik.main.helpers.api;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.AppSettings;
import ro.dornevik.main.models.ScreenInfo;

public class UrlPlaceholders {

    public static String resolvePlaceholders(String url){
        // The settings are fetched before the null check, so a null url still touches the
        // controller but is returned as null with no further work.
        AppSettings appSettings = EVAppController.getInstance().getAppSettings();

        if (url == null){
            return null;
        }

        // Each token is replaced in all of its occurrences, in the fixed order below, so a
        // substituted value that itself holds a later token gets expanded too: a channel id
        // containing "{lang}" would have that part replaced by the language.
        if (url.contains("{channel_id}")) {
            url = url.replace("{channel_id}", appSettings.getCityChannelId());
        }
        if (url.contains("{device_id}")) {
            url = url.replace("{device_id}", EVAppController.getInstance().getUserSession().getDeviceId());
        }
        if (url.contains("{user_id}")) {
            url = url.replace("{user_id}", EVAppController.getInstance().getSessionManager().getFacebookUserId());
        }
        if (url.contains("{city_key}")) {
            url = url.replace("{city_key}", appSettings.getCityRealm());
        }
        if (url.contains("{lang}")) {
            String lang = EVAppController.getInstance().getUserSession().getLanguage();
            // Only the language and the access token fall back to an empty string; the other
            // tokens take their getter's value as it is.
            url = url.replace("{lang}", lang != null ? lang : "");
        }
        if (url.contains("{user_token}")) {
            url = url.replace("{user_token}", EVAppController.getInstance().getSessionManager().getFacebookUserToken());
        }
        if (url.contains("{app_version}")) {
            url = url.replace("{app_version}", ScreenInfo.getAppVersion(EVAppController.getInstance().getApplicationContext()));
        }
        if (url.contains("{access_token}")) {
            ApiRequest.Auth.AuthScheme authProvider = EVAppController.getInstance().getAppSettings().getAuthProvider();

            url = url.replace("{access_token}", (authProvider instanceof ApiRequest.Auth.TokenAuth) ? ((ApiRequest.Auth.TokenAuth) authProvider).getToken() : "");
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        return url;
    }
}
