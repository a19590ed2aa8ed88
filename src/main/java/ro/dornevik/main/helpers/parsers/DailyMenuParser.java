/*
 * Flattens the "daily_menus" response into one list of Event objects. That response is a list of
 * days, each holding a "menus" array, and each Event carries its day's date. Each parseDailyMenus
 * call builds a new list, so the result shows only the latest response.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.Event;

public class DailyMenuParser {

    private ArrayList<Object> dailyMenus;

    public DailyMenuParser(JSONObject jsonResponse) {
        parseDailyMenus(jsonResponse);
    }

    public ArrayList<Object> getDailyMenus() {
        return dailyMenus;
    }

    public void parseDailyMenus(JSONObject jsonResponse) {

        dailyMenus = new ArrayList<Object>();

        JSONArray jsonMenus = jsonResponse.optJSONArray("daily_menus");
        if (jsonMenus == null) {
            return;
        }

        for (int i = 0; i < jsonMenus.length(); i++) {

            JSONObject item = jsonMenus.optJSONObject(i);
            // The day's date is read once and passed to every menu of that day. A day without a
            // "menus" array adds nothing.
            String date = item.optString("date");

            JSONArray menus = item.optJSONArray("menus");
            if (menus == null) {
                continue;
            }

            for (int j = 0; j < menus.length(); j++) {

                JSONObject itemx = menus.optJSONObject(j);
                Event event = new Event(itemx, date);
                dailyMenus.add(event);
            }
        }
    }
}
