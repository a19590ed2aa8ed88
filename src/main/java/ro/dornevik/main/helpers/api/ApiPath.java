/*
 * Supplies API endpoint paths as PathProvider objects: each static factory wraps one relative
 * path, and getPath hands it to UrlBuilder, which prefixes the base URL and appends the common
 * query parameters.
 */
package ro.dornevik.main.helpers.api;

import java.util.Formatter;

public class ApiPath implements UrlBuilder.PathProvider {

    private String path;

    public static ApiPath registerSettings() {
        return new ApiPath("/user_setting/register_settings.json");
    }

    public static ApiPath session() {
        return new ApiPath("/session.json");
    }

    public static ApiPath myAccount() {
        return new ApiPath("/my_account.json");
    }

    public static ApiPath devices() {
        return new ApiPath("/devices.json");
    }

    public static ApiPath deviceById(String deviceId) {
        // The id is inserted unencoded, so "42" gives "/devices/42.json" and a null id gives
        // "/devices/null.json".
        String formatted = new Formatter().format("/devices/%s.json", deviceId).toString();
        return new ApiPath(formatted);
    }

    protected ApiPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }
}
