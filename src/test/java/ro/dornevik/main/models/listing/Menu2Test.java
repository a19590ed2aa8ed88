/*
 * Reads a menu and a price list served by StandInServer into Menu2 and checks item order,
 * sections, sized prices and search. The server runs once for the whole class. search changes what
 * getMenuItems returns until the next search, and an empty text brings every item back.
 */
package ro.dornevik.main.models.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ro.dornevik.main.StandInServer.get;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.dornevik.main.StandInServer;

/** A place's menu and price list, as the stand-in server serves them, read and searched as MenuPriceListFragment does. */
public class Menu2Test {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void menuKeepsCategoryOrderAndPriceListReadsItsOwnKey() throws Exception {
        // Items are flattened across categories in the menu's category order.
        Menu2 menu = new Menu2(get("/menus/101.json"));
        assertEquals(names("Chicken soup", "Tripe soup", "Pork schnitzel", "Pizza margherita"), names(menu.getMenuItems()));
        MenuItem2 pizza = menu.getMenuItems().get(3);
        // Each item keeps its section id, which the menu maps back to the category name.
        assertEquals("Main courses", menu.getSectionName(pizza.getSectionId()));
        // Priced by size: no single price, one block a size.
        assertNull(pizza.getPrice());
        // Size blocks keep their own name and weight; the second block is Large at 42.
        assertEquals("Large", pizza.getAdvancePrices().get(1).getName());
        assertEquals(42, pizza.getAdvancePrices().get(1).getWeight());
        // An item with a single price has no size blocks, so the list is null, not empty.
        assertNull(menu.getMenuItems().get(0).getAdvancePrices());

        // A price list is read by the same class from its own top-level key.
        Menu2 priceList = new Menu2(get("/price_lists/105.json"));
        assertEquals(names("Mezze platter", "Vegan platter", "Delivery in the city"), names(priceList.getMenuItems()));
        // A block without a weight type reads it as null.
        assertNull(priceList.getMenuItems().get(0).getAdvancePrices().get(0).getWeightType());
    }

    @Test
    public void searchIgnoresCaseMatchesWholeCategoriesAndEmptyTextShowsAll() throws Exception {
        Menu2 menu = new Menu2(get("/menus/101.json"));
        // Matching ignores case: SOUP finds both soups.
        menu.search("SOUP");
        assertEquals(names("Chicken soup", "Tripe soup"), names(menu.getMenuItems()));
        // A query matching a category name returns every item in that category.
        menu.search("main");
        assertEquals(names("Pork schnitzel", "Pizza margherita"), names(menu.getMenuItems()));
        // mozzarella is in no item name yet finds Pizza margherita, so other item text is searched
        // too.
        menu.search("mozzarella");
        assertEquals(names("Pizza margherita"), names(menu.getMenuItems()));
        menu.search("sushi");
        assertTrue(menu.getMenuItems().isEmpty());
        // An empty text restores all four items.
        menu.search("");
        assertEquals(4, menu.getMenuItems().size());
    }

    private static List<String> names(String... names) {
        return java.util.Arrays.asList(names);
    }

    /**
     * Reduces items to their names so a failed assertion shows readable lists.
     */
    private static List<String> names(ArrayList<MenuItem2> items) {
        List<String> names = new ArrayList<>();
        for (MenuItem2 item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
