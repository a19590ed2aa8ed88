/*
 * Builds the intro screens' setup from JSON: an "items" array becomes IntroItem objects in order,
 * and a "style" object becomes an IntroStyle. getVisibleItems keeps only items whose isSupported
 * check passes against the user session. Which items are visible can therefore change as the
 * session's last shown intro version changes.
 */
package ro.dornevik.main.models.intro;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroConfig implements Serializable {
    private static final long serialVersionUID = 143030766462848976L;

    private ArrayList<IntroItem> items = new ArrayList<>();
    private IntroStyle style;

    public IntroConfig(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray("items");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                items.add(new IntroItem(jsonArray.optJSONObject(i)));
            }
        }
        style = new IntroStyle(json.optJSONObject("style"));
    }

    public IntroStyle getStyle() {
        return style;
    }

    public ArrayList<IntroItem> getItems() {
        return items;
    }

    /**
     * Builds a fresh list on each call; hasVisibleItems rebuilds it just to test its size.
     */
    public ArrayList<IntroItem> getVisibleItems() {
        ArrayList<IntroItem> visibleItems = new ArrayList<>();
        for (IntroItem item: items) {
            if (item.isSupported()) {
                visibleItems.add(item);
            }
        }
        return visibleItems;
    }

    public boolean hasVisibleItems() {
        return getVisibleItems().size() > 0;
    }
}
