package ro.dornevik.main.helpers.api;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.AppSettings;

public class UrlBuilder {

    public interface PathProvider {
        public String getPath();
    }

    private static volatile UrlBuilder instance;

    /**
     * Common parameters are fixed into the URL at build time; send() appends its own later.
     */
    public static String urlFor(PathProvider pathProvider) {
        return getInstance().buildUrl(pathProvider.getPath());
    }

    public static UrlBuilder getInstance() {
        if (instance == null) {
            synchronized (UrlBuilder.class) {
                if (instance == null) {
                    instance = new UrlBuilder();
                }
            }
        }

        return instance;
    }

    private UrlBuilder() {

    }

    public String appendCommonParams(String url) {

        // A non-null but empty language still adds "lang=".
        if(EVAppController.getInstance().getUserSession().getLanguage() != null)
            url += ((url.contains("?")) ? "&" : "?") + "lang="+ EVAppController.getInstance().getUserSession().getLanguage();

        String deviceParam = getDeviceParam();

        if(!deviceParam.isEmpty()) {
            url += ((url.contains("?")) ? "&" : "?") + deviceParam;
        }

        return url;
    }

    /**
     * Build the request url by prepending the server endpoint
     * to the requested path and adding the common parameters
     */
    public String buildUrl(String path) {
        String baseUrl = getBaseUrl();

        // A missing leading slash is added, so "devices.json" and "/devices.json" give the same
        // URL. An empty path yields the base URL plus parameters.
        if (path.length() > 0) {

            if (path.charAt(0) != '/') {
                baseUrl += "/";
            }

            baseUrl += path;
        }

        baseUrl = appendCommonParams(baseUrl);

        return baseUrl;
    }

    /**
     * The storage key of the API's address, which the start and the tests set to the stand-in server.
     */
    public static final String API_ADDRESS_KEY = "apiBaseUrl";

    /**
     * Return the entire url base, including the host
     * and the version of the web service
     */
    public String getBaseUrl() {
        String baseUrl;
        AppSettings appSettings = EVAppController.getInstance().getAppSettings();
        String apiAddress = EVAppController.getInstance().getStorage().getString(API_ADDRESS_KEY, "https://api.example/api/v2.0");

        String cityKey = appSettings.getCityChannelId();
        String cityRealm = appSettings.getCityRealm();

        // Both values must be non-empty for the city segments to be added, giving
        // ".../v2.0/<cityKey>/<cityRealm>".
        if(!cityKey.isEmpty() && !cityRealm.isEmpty()){
            baseUrl = apiAddress + "/" + cityKey + "/" + cityRealm;
        }else{
            baseUrl = apiAddress;
        }
        return baseUrl;
    }

    private String getDeviceParam() {
        // The device id is not URL-encoded, and an empty id adds no parameter.
        return !EVAppController.getInstance().getUserSession().getDeviceId().isEmpty() ?
                "device_id=" + EVAppController.getInstance().getUserSession().getDeviceId() : "";
    }
}
