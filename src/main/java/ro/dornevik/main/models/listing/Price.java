/*
 * Parses one advance price, accepting it either directly or wrapped under advance_price, and turns
 * empty or literal "null" texts into null.
 */
package ro.dornevik.main.models.listing;

import java.io.Serializable;

import org.json.JSONObject;

public class Price implements Serializable {
    private static final long serialVersionUID = 6003963807930017299L;

    private String weightType, price, name, currencyName, type;
    private int weight;

    public Price(JSONObject priceJSON) {
        // If advance_price is present but is not an object, priceJSON becomes null and every field
        // keeps its default: null texts and weight 0.
        if (priceJSON.has("advance_price"))
            priceJSON = priceJSON.optJSONObject("advance_price");
        if (priceJSON != null) {
            this.weightType = priceJSON.optString("weight_type");
            // The same null rule repeats below for price, name, currency name and type.
            if (this.weightType != null && (this.weightType.isEmpty() || this.weightType.compareToIgnoreCase("null") == 0))
                this.weightType = null;

            this.price = priceJSON.optString("price");
            if (this.price != null && (this.price.isEmpty() || this.price.compareToIgnoreCase("null") == 0))
                this.price = null;

            this.name = priceJSON.optString("name");
            if (this.name != null && (this.name.isEmpty() || this.name.compareToIgnoreCase("null") == 0))
                this.name = null;

            this.currencyName = priceJSON.optString("currency_name");
            if (this.currencyName != null && (this.currencyName.isEmpty() || this.currencyName.compareToIgnoreCase("null") == 0))
                this.currencyName = null;

            this.type = priceJSON.optString("type");
            if (this.type != null && (this.type.isEmpty() || this.type.compareToIgnoreCase("null") == 0))
                this.type = null;

            // weight is read as an int, so a missing or non-numeric value gives 0.
            this.weight = priceJSON.optInt("weight");
        }
    }

    public int getWeight() {
        return weight;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getWeightType() {
        return weightType;
    }
}
