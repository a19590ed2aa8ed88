/*
 * Builds the home screen's section entries from a store root object that holds up to six arrays:
 * places, events, offers, menus, price lists and user. Each array becomes MenuEntry objects tagged
 * with its section key and a fixed position from 0 to 5. A localized title is collected for every
 * section, whether or not it has entries. The entries' uids are also gathered into the section key
 * list.
 */
package ro.dornevik.main.helpers.parsers;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.helpers.ResourceHelper;
import ro.dornevik.main.models.left_menu.MenuEntry;

public class HomeSectionsParser {

    private ArrayList<MenuEntry> sections;
    private ArrayList<String> sectionKeys;
    private Context context;

    private ArrayList<String> sectionNames;
    private ArrayList<String> titles;

    public HomeSectionsParser(Context context, JSONObject storeRootObject) {
        sections = new ArrayList<MenuEntry>();
        sectionKeys = new ArrayList<String>();
        this.context = context;
        parseSections(storeRootObject);
    }
    
    public ArrayList<MenuEntry> getSections() {
        return sections;
    }

    public void parseSections(JSONObject storeRootObject) {

        // These two lists are rebuilt on each parse, but sections is not. Parsing twice therefore
        // adds the new entries after the earlier ones.
        sectionNames = new ArrayList<String>();
        titles = new ArrayList<String>();

        // With a null root, titles stays empty instead of holding six entries.
        if (storeRootObject == null) {
            return;
        }

        JSONArray jsonPlaces = storeRootObject.optJSONArray("place");
        JSONArray jsonEvents = storeRootObject.optJSONArray("events");
        JSONArray jsonOffers = storeRootObject.optJSONArray("offers");
        JSONArray jsonMenus = storeRootObject.optJSONArray("menu");
        JSONArray jsonPriceLists = storeRootObject.optJSONArray("price_list");
        JSONArray jsonUser = storeRootObject.optJSONArray("user");

        addSection(jsonPlaces, "place", 0);
        addSection(jsonEvents, "event", 1);
        addSection(jsonOffers, "offer", 2);
        addSection(jsonMenus, "menu", 3);
        addSection(jsonPriceLists, "price_list", 4);
        addSection(jsonUser, "user", 5);

        setSectionKeys(sectionNames);
    }

    private void addSection(JSONArray storeObjects, String sectionKey, int position) {
        // The title is added before the emptiness check. So titles gets one entry per addSection
        // call, and for the six calls above its index matches the position argument.
        titles.add(ResourceHelper.getLocalizedString(context, sectionKey));
        if (storeObjects != null && storeObjects.length() >= 1) {
            for (int i = 0; i < storeObjects.length(); i++) {
                JSONObject item = storeObjects.optJSONObject(i);
                // Each array element wraps its payload under the same key as the section, e.g.
                // {"offer": {...}} inside the "offers" array.
                item = item.optJSONObject(sectionKey);
                MenuEntry entry = new MenuEntry(item, sectionKey, position);
                sectionNames.add(entry.getUid());
                sections.add(entry);
            }
        }
    }

    public void setSectionKeys(ArrayList<String> sectionKeys) {
        this.sectionKeys = sectionKeys;
    }

    public ArrayList<String> getTitles() { return this.titles; }
}
