/*
 * Wraps one favourited entry read from JSON. It keeps the numeric id and exactly one nested model:
 * an Offer, a Place2 or an Event2. The keys are checked in that order, so an entry carrying both
 * "offer" and "place" becomes an Offer. When none of the three is present the item stays null, and
 * callers get back a plain Object whose runtime type they must test.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class FavoriteItem implements Serializable {
    private static final long serialVersionUID = 2226748834168060903L;

    private int id;
    private Object item;

    public FavoriteItem(JSONObject obj) {
        this.id = obj.optInt("id");

        JSONObject offerJSON = obj.optJSONObject("offer");
        if (offerJSON != null) {
            this.item = new Offer(offerJSON);
        } else {
            JSONObject placeJSON = obj.optJSONObject("place");
            if (placeJSON != null) {
                this.item = new Place2(placeJSON);
            } else {
                JSONObject eventJSON = obj.optJSONObject("event");
                if (eventJSON != null) {
                    this.item = new Event2(eventJSON);
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public Object getItem() {
        return item;
    }
}
