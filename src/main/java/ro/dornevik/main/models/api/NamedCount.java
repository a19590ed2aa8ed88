/*
 * Holds a name and count parsed from JSON; a missing count reads as 0 and a missing name as an
 * empty string.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class NamedCount implements Serializable {
    private static final long serialVersionUID = -2917277455743854492L;

    private int count;
    private String name;

    public NamedCount(JSONObject o) {
        count = o.optInt("count");
        name = o.optString("name");
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
