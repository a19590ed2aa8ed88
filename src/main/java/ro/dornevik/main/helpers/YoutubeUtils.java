package ro.dornevik.main.helpers;

import ro.dornevik.main.EVAppController;

public class YoutubeUtils {

    /**
     * Storage key of the video thumbnail service's address, to which the video's id and
     * "/mqdefault.jpg" are appended; the start and the tests point it at the stand-in server.
     */
    public static final String THUMBNAIL_ADDRESS_KEY = "youtubeThumbnailBaseUrl";

    public static String extractVideoId(String url)
    {
        if (url == null) {
            return null;
        }

        String id = null;

        if (url.contains("youtu.be/")) {
            id = url.split("youtu.be\\/")[1];
        } else if (url.contains("/watch?v=")) {
            id = url.split("/watch\\?v=")[1];
        } else if (url.contains("/v/")) {
            id = url.split("/v/")[1];
        } else if (url.contains("/embeded/")) {
            id = url.split("/embeded/")[1];
        } else if (url.contains("/embed/")) {
            id = url.split("/embed/")[1];
        }

        return id;
    }

    public static String getThumbnailUrl(String url)
    {
        String id = extractVideoId(url);

        // Without an id, returns an empty string instead of null.
        if (id == null) {
            return "";
        }

        return EVAppController.getInstance().getStorage()
                .getString(THUMBNAIL_ADDRESS_KEY, "http://img.youtube.com/vi/") + id + "/mqdefault.jpg";
    }

}
