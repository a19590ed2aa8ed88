/*
 * Holds a URL and a background URL read from the "url" and "bg_url" keys of a JSON object.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class Link implements Serializable
{

    private static final long serialVersionUID = 3459400896031739040L;
    /**
     * Package-private, so code in this package can read these without the getters.
     */
    String url;
    String bgUrl;

    public Link(JSONObject obj)
    {
        this.url = obj.optString("url");
        this.bgUrl = obj.optString("bg_url");
    }

    public String getUrl()
    {
        return url;
    }

    public String getBgUrl()
    {
        return bgUrl;
    }

}
