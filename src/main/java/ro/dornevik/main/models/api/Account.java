/*
 * Builds an account model from a JSON object: a redeem URL string, an optional access profile and
 * a list of user profiles, one per entry in the "users" array. Everything is read once in the
 * constructor, and the getters hand back the stored values.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Account implements Serializable
{
    private static final long serialVersionUID = 757487935168161900L;

    /**
     * Stays empty, not null, when the JSON has no "users" array.
     */
    private ArrayList<UserProfile> users = new ArrayList<>();
    private String redeemAccountUrl;
    /**
     * Null when "access_profile" is missing or is not an object.
     */
    private OwnedLink accessProfile;

    public Account(JSONObject obj)
    {
        this.redeemAccountUrl = obj.optString("redeem_account_url");
        JSONObject profile = obj.optJSONObject("access_profile");
        if (profile != null)
            this.accessProfile = new OwnedLink(profile);

        JSONArray array = obj.optJSONArray("users");
        if (array != null)
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject user = array.optJSONObject(i);
                this.users.add(new UserProfile(user));
            }
    }

    public ArrayList<UserProfile> getUsers()
    {
        return this.users;
    }

    public String getRedeemAccountUrl()
    {
        return this.redeemAccountUrl;
    }

    public OwnedLink getAccessProfile()
    {
        return this.accessProfile;
    }
}
