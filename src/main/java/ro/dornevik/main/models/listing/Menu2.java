/*
 * Flattens a categorized menu into one item list and keeps section names by index, so each item's
 * section id looks up its name. It also offers a keyword search whose result is cached until the
 * keyword changes. getMenuItems() returns either the full list or the last search result,
 * depending on the search state.
 */
package ro.dornevik.main.models.listing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu2 implements Serializable {
    private static final long serialVersionUID = 4450261712165626385L;
    private ArrayList<MenuItem2> menuItems = new ArrayList<>();
    private ArrayList<String> sectionNames = new ArrayList<>();
    private String lastSearchedKeyword;
    private ArrayList<MenuItem2> menuItemsContainingKeyword;

    public Menu2(JSONObject menuJSON) {
        JSONArray categoryArray = menuJSON.optJSONArray("category");

        if (categoryArray != null) {
            // Build menu sections
            for (int i = 0; i < categoryArray.length(); i++) {
                // Each category element wraps its section under a category key. Items come from
                // products or, if that is absent, from price_list, and each gets this section's
                // index i.
                JSONObject sectionJSON = categoryArray.optJSONObject(i).optJSONObject("category");

                // Add section name to a list
                String sectionName = sectionJSON.optString("name");
                sectionNames.add(sectionName);

                // Add all the items of the section to the list
                JSONArray itemsArray = sectionJSON.optJSONArray("products");
                if (itemsArray == null)
                    itemsArray = sectionJSON.optJSONArray("price_list");
                if (itemsArray != null) {
                    for (int j = 0; j < itemsArray.length(); j++)
                        menuItems.add(new MenuItem2(itemsArray.optJSONObject(j), i, sectionName));
                }
            }
        }
    }

    public void search(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            lastSearchedKeyword = null;
            menuItemsContainingKeyword = null;
        }
        else {
            keyword = keyword.toLowerCase(Locale.ROOT);
            // Searching for the same keyword again, in any case, reuses the cached list, so
            // "Pizza" then "PIZZA" filters only once; a null or empty keyword clears the search.
            if (lastSearchedKeyword == null || lastSearchedKeyword.compareToIgnoreCase(keyword) != 0) {
                menuItemsContainingKeyword = new ArrayList<>();
                for (MenuItem2 menuItem: menuItems) {
                    if (menuItem.matchesKeyword(keyword))
                        menuItemsContainingKeyword.add(menuItem);
                }
                lastSearchedKeyword = keyword;
            }
        }
    }

    public ArrayList<MenuItem2> getMenuItems() {
        if (lastSearchedKeyword == null)
            return menuItems;
        else
            return menuItemsContainingKeyword;
    }

    /**
     * section must be an index from 0 to the section count minus one, or this throws.
     */
    public String getSectionName(int section) {
        return sectionNames.get(section);
    }
}
