/*
 * Holds a URL and an is_mine flag parsed from JSON; a missing flag reads as false and a missing
 * URL as an empty string.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class OwnedLink implements Serializable {
    private static final long serialVersionUID = 8275758944119483248L;

    private boolean isMine;
    private String url;

    public OwnedLink(JSONObject o) {
        isMine = o.optBoolean("is_mine");
        url = o.optString("url");
    }

    public boolean isMine() {
        return isMine;
    }

    public String getUrl() {
        return url;
    }
}
