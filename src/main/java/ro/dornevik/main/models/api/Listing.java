/*
 * Builds a listing model from one JSON object. Scalar fields are read directly, there is an
 * optional call-to-action, and profile types and sections are each wrapped in their own model
 * class. Missing arrays leave empty lists and a missing call-to-action leaves null, so callers can
 * loop over the lists without null checks.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Listing implements Serializable
{
    private static final long serialVersionUID = -6335312728646835850L;
    private int id;
    private String badge;
    private String name;
    private String shortText;
    private String largeText;
    private String logoUrl;
    /**
     * Logo aspect value from "logo_ratio"; it is 1 when the key is missing or not numeric.
     */
    private float logoRatio;
    private String coverUrl;
    private InfoField callToAction;
    private ArrayList<NamedScope> profileTypes = new ArrayList<>();
    private ArrayList<Section> sections = new ArrayList<>();


    public Listing(JSONObject obj)
    {
        // optInt gives 0 when "id" is missing or not a number, so that case cannot be told apart
        // from a real id of 0.
        this.id = obj.optInt("id");
        this.badge = obj.optString("badge");
        this.name = obj.optString("name");
        this.shortText = obj.optString("short_text");
        this.largeText = obj.optString("large_text");
        this.logoUrl = obj.optString("logo_url");
        this.coverUrl = obj.optString("cover_url");
        // The double is narrowed to float: a JSON value of 1.5 becomes 1.5f, and a missing key
        // gives 1.0f.
        this.logoRatio = (float) (Double.valueOf(obj.optDouble("logo_ratio", 1)) * 1.0);
        JSONObject callToActionJson = obj.optJSONObject("call_to_action");
        if (callToActionJson != null)
            this.callToAction = new InfoField(callToActionJson);

        JSONArray profilesArray = obj.optJSONArray("profile_types");
        if (profilesArray != null)
        {
            // Each element is handed to NamedScope as is, in array order.
            for (int i = 0; i < profilesArray.length(); i ++)
            {
                JSONObject profileTypeJson = profilesArray.optJSONObject(i);
                this.profileTypes.add(new NamedScope(profileTypeJson));
            }
        }

        JSONArray j = obj.optJSONArray("sections");
        if (j != null)
        {
            // Sections keep the order of the "sections" array.
            for (int i = 0; i < j.length(); i++)
            {
                JSONObject o = j.optJSONObject(i);
                this.sections.add(new Section(o));
            }
        }

    }

    public int getId()
    {
        return id;
    }

    public String getBadge()
    {
        return badge;
    }

    public String getName()
    {
        return name;
    }

    public String getShortText()
    {
        return shortText;
    }

    public String getLargeText()
    {
        return largeText;
    }

    public InfoField getCallToAction()
    {
        return callToAction;
    }

    public String getLogoUrl()
    {
        return logoUrl;
    }

    public float getLogoRatio()
    {
        return logoRatio;
    }

    public String getCoverUrl()
    {
        return coverUrl;
    }

    public ArrayList<NamedScope> getProfileTypes()
    {
        return profileTypes;
    }

    public ArrayList<Section> getSections()
    {
        return sections;
    }
}
