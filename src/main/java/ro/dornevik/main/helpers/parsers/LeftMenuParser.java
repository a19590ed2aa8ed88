package ro.dornevik.main.helpers.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;

public class LeftMenuParser {

    private static final String ROOT_KEY = "sections";

    private JSONObject root;
    private EVLeftMenu menu;

    public LeftMenuParser(JSONObject json) {
        this.root = json;
        this.menu = null;
        buildMenu();
    }

    /**
     * Rebuilds the menu from scratch; a null root or missing "sections" gives an empty menu.
     */
    public void buildMenu() {

        menu = new EVLeftMenu();

        if (root == null) return;
        JSONArray sections = root.optJSONArray(ROOT_KEY);
        if (sections == null) return;

        for(int i = 0; i < sections.length(); i++) {

            try {

                JSONObject jsonSection = (JSONObject)sections.get(i);
                EVLeftMenuItem section = new EVLeftMenuItem(jsonSection, true);
                menu.addItem(section);

                // "visible_items" defaults to 0 when absent. Items before index visible_items - 1
                // are added flat, and the rest fold into one collapsible branch.
                int showItems = jsonSection.optInt("visible_items");
                JSONArray itemsJSON;

                // the user section keeps a single visible item and collapses the rest under it
                if (section.getContentType() == ResourceTypes.ResourceType.USER_SECTION) {
                    showItems = 1;
                }

                itemsJSON = jsonSection.optJSONArray("items");
                if (itemsJSON == null) continue;

                // init helper vars for handling sub-items
                EVLeftMenuItem curItem;
                EVLeftMenuItem subItem;

                for(int j = 0; j < itemsJSON.length(); j++) {

                    curItem = new EVLeftMenuItem((JSONObject)itemsJSON.get(j), false);
                    
                    // Example: visible_items 3 and 5 items. Items 0 and 1 are added flat, item 2
                    // becomes the branch, and items 3 and 4 become its children. With
                    // visible_items 0 or 1, item 0 is the branch. When there are no more items
                    // than visible_items, everything stays flat.
                    if (j >= showItems - 1 && showItems < itemsJSON.length()) {

                        // initial leaf is collapsed section for sub-items
                        // this item is visible only if other items exists besides the main one
                        // so we must find it and use it as a full branch

                        // make us always refer to a collapsible item
                        if (curItem.getContentType() == ResourceTypes.ResourceType.UNKNOWN) {
                            // Moves the parent forward to the first recognized item, so that item
                            // is skipped as a child.
                            while (++j < itemsJSON.length()) {
                                // skip unrecognized items
                                subItem = new EVLeftMenuItem((JSONObject)itemsJSON.get(j), false);
                                if (subItem.getContentType() != ResourceTypes.ResourceType.UNKNOWN) {
                                    curItem = subItem;
                                    break;
                                }
                            }
                        }
                        // Steps past the parent so it is not added to itself; this inner loop then
                        // uses up the rest of the items, which ends the outer loop.
                        j++;

                        // being already on first child, cycle through all other and match recognized ones
                        for (; j < itemsJSON.length(); j++) {
                            subItem = new EVLeftMenuItem((JSONObject)itemsJSON.get(j), false);
                            if (subItem.getContentType() != ResourceTypes.ResourceType.UNKNOWN) {
                                curItem.addChild(subItem);
                            }
                        }

                        // finally add item and its track if required
                        menu.addItem(curItem);

                        if (itemsJSON.length() <= showItems || section.getContentType() == ResourceTypes.ResourceType.USER_SECTION) {
                            // on to next section if show items covers all list
                            // or if current section is the user section
                            continue;
                        }

                        // An empty item follows the collapsed branch in every section except the
                        // user section.
                        menu.addItem(new EVLeftMenuItem());

                    } else {
                        // grab only recognized item types
                        if (curItem.getContentType() != ResourceTypes.ResourceType.UNKNOWN) {
                            menu.addItem(curItem);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    public EVLeftMenu getMenu() {
        return menu;
    }
}
