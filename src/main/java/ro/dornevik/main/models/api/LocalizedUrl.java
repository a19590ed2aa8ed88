/*
 * Pairs a locale string with a URL, both read from a JSON object; a missing key leaves an empty
 * string rather than null.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class LocalizedUrl implements Serializable
{

    private static final long serialVersionUID = -6732311156396089766L;
    private String locale;
    private String url;

    public LocalizedUrl(JSONObject obj)
    {
        this.locale = obj.optString("locale");
        this.url = obj.optString("url");
    }

    public String getLocale()
    {
        return locale;
    }

    public String getUrl()
    {
        return url;
    }

}
