/*
 * Holds a profile's name, logo and cover URLs, plus an optional action built from the "action"
 * object together with the profile name.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class Profile implements Serializable
{

    private static final long serialVersionUID = -1063042595132320563L;
    private String name;
    private String logoUrl;
    private String coverUrl;
    private InfoField action;

    public Profile(JSONObject obj)
    {
        this.name = obj.optString("name");
        this.logoUrl = obj.optString("logo_url");
        this.coverUrl = obj.optString("cover_url");
        // The name is read first because the action is built with it; action stays null when the
        // key is missing or not an object.
        JSONObject action = obj.optJSONObject("action");
        if (action != null)
            this.action = new InfoField(name, action);
    }

    public String getName()
    {
        return name;
    }

    public String getLogoUrl()
    {
        return logoUrl;
    }

    public String getCoverUrl()
    {
        return coverUrl;
    }

    public InfoField getAction()
    {
        return action;
    }
}
