/*
 * Holds a start and an end hour, kept as text, taken from positions 0 and 1 of a JSON array.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONArray;

public class TimeRange implements Serializable
{
    private static final long serialVersionUID = 197226841865661662L;
    private String endHour;
    private String startHour;

    /**
     * Expects at least two items, as OpeningHours checks; with a shorter array optString yields an
     * empty string for the missing position.
     */
    public TimeRange(JSONArray array)
    {
        this.startHour = array.optString(0);
        this.endHour = array.optString(1);
    }

    public String getStartHour()
    {
        return startHour;
    }

    public String getEndHour()
    {
        return endHour;
    }
}
