/*
 * Reads a labelled set of opening hours, where "values" is an array of arrays and each inner pair
 * becomes one TimeRange.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpeningHours implements Serializable
{
    private static final long serialVersionUID = -8584113184155007648L;
    private String label;
    private ArrayList<TimeRange> values = new ArrayList<>();

    public OpeningHours(JSONObject obj)
    {
        this.label = obj.optString("label");
        JSONArray arr = obj.optJSONArray("values");
        if (arr != null)
            for (int i = 0; i < arr.length(); i++)
            {

                JSONArray array = arr.optJSONArray(i);
                // Entries that are not arrays or have fewer than two items are skipped, so
                // [["09:00","17:00"],["10:00"]] yields one range; TimeRange then always finds
                // indexes 0 and 1.
                if (array != null && array.length() > 1)
                    this.values.add(new TimeRange(array));

            }
    }

    public String getLabel()
    {
        return this.label;
    }

    public ArrayList<TimeRange> getValues()
    {
        return this.values;
    }
}
