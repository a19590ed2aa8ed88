/*
 * Parses one menu entry with its weight, price, currency, photo, description, name and optional
 * advance prices, and records the section it came from. matchesKeyword() lets Menu2 filter entries
 * by a lowercase keyword.
 */
package ro.dornevik.main.models.listing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItem2 implements Serializable {
    private static final long serialVersionUID = -4781143443315905531L;
    private String weightType, weight, price, currencyName, photoUrl, description, name, sectionName;
    private int sectionId;
    /**
     * Stays null when the JSON has no advance_prices array and becomes an empty list when the
     * array is empty, so callers must handle both cases.
     */
    private ArrayList<Price> advancePrices = null;

    public MenuItem2(JSONObject menuItemJSON, int sectionId, String sectionName) {
        // The entry sits under product or, failing that, under price_list; one of them must be
        // present, or the reads below throw.
        JSONObject productJSON = menuItemJSON.optJSONObject("product");
        if (productJSON == null)
            productJSON = menuItemJSON.optJSONObject("price_list");

        this.sectionId = sectionId;
        this.sectionName = sectionName;

        this.weightType = productJSON.optString("weight_type");
        this.weight = productJSON.optString("weight");
        this.price = productJSON.optString("price");

        // An empty or literal "null" price becomes null, so callers can test for an absent price.
        if (this.price != null && (this.price.isEmpty() || this.price.compareToIgnoreCase("null") == 0))
            this.price = null;

        this.currencyName = productJSON.optString("currency_name");
        this.photoUrl = productJSON.optString("photo_url");
        this.description = productJSON.optString("description");
        this.name = productJSON.optString("name");

        JSONArray advancePricesArray = productJSON.optJSONArray("advance_prices");
        if (advancePricesArray != null) {
            this.advancePrices = new ArrayList<>();
            for (int i = 0; i < advancePricesArray.length(); i++) {
                Price price = new Price(advancePricesArray.optJSONObject(i));
                this.advancePrices.add(price);
            }
        }
    }

    public boolean matchesKeyword(String keyword) {
        // The keyword must already be lowercase, as only the fields are lowercased here; "piz"
        // matches a name "Pizza Margherita", but "Piz" would not. A match in the section name, the
        // name or the description is enough.
        return (this.sectionName != null && this.sectionName.toLowerCase(Locale.ROOT).contains(keyword))
            || (this.name != null && this.name.toLowerCase(Locale.ROOT).contains(keyword))
            || (this.description != null && this.description.toLowerCase(Locale.ROOT).contains(keyword));
    }

    public String getWeightType() {
        return weightType;
    }

    public String getWeight() {
        return weight;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public int getSectionId() {
        return sectionId;
    }

    public ArrayList<Price> getAdvancePrices() {
        return advancePrices;
    }
}
