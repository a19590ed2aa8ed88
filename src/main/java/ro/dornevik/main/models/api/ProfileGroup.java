/*
 * Reads a labelled group of profiles, one Profile per element of "profiles", in array order.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileGroup implements Serializable
{

    private static final long serialVersionUID = 2458238407088691526L;
    private String label;
    private ArrayList<Profile> profiles;

    public ProfileGroup(JSONObject obj)
    {
        this.label = obj.optString("label");
        this.profiles = new ArrayList<Profile>();
        JSONArray profilesJson = obj.optJSONArray("profiles");
        // A missing "profiles" array leaves an empty list, not null, so getProfiles can be looped
        // over directly; the getter returns this same list.
        if (profilesJson != null)
            for (int i = 0; i < profilesJson.length(); i++)
            {
                JSONObject profileJson = profilesJson.optJSONObject(i);
                this.profiles.add(new Profile(profileJson));
            }
    }

    public ArrayList<Profile> getProfiles()
    {
        return profiles;
    }

    public String getLabel()
    {
        return label;
    }
}
