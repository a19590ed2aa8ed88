/*
 * Wraps a JSON array as a list of contact groups, one group per array element, in array order.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionList implements Serializable
{
    private static final long serialVersionUID = 6790011693133496304L;
    /**
     * Filled only by the constructor; the getter returns this same list, so a caller's changes
     * show up here.
     */
    private ArrayList<ContactGroup> actions;

    public ActionList(JSONArray array)
    {
        this.actions = new ArrayList<ContactGroup>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject group = array.optJSONObject(i);
            actions.add(new ContactGroup(group));
        }
    }

    public ArrayList<ContactGroup> getActions()
    {
        return actions;
    }
}
