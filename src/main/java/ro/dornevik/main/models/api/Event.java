/*
 * Parses an event from a JSON object, taking its date from start_at or from the caller.
 * parseFields, run once by the constructor, fills price, currency, a table of section names and
 * descriptions, an optional place read from the profile key and an optional action. Getters expose
 * the results, and getFormattedPrice renders the price as text.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class Event implements Serializable {
    private static final long serialVersionUID = 5538522794911441056L;

    private String date;
    private String name;
    private String currency;
    private double price = 0;
    private String description;
    private int viewCount;
    private int facebookSharesCount;
    private String[][] sections;

    private InfoField action;
    private Place2 place;


    public Event(JSONObject o) {
        // A missing start_at gives an empty date string, because optString falls back to an empty
        // string.
        this(o, o.optString("start_at"));
    }

    public Event(JSONObject o, String date) {
        parseFields(o, date);

    }

    private void parseFields(JSONObject o, String date){
        this.date = date;
        name = o.optString("name");

        // Price stays 0 when the key is absent, empty or the text null; any other text must parse
        // as a double or Double.parseDouble throws NumberFormatException, so "12.50" gives 12.5
        // while "12,50" fails.
        if (o.has("price")) {
            String priceString = o.optString("price");
            if (!(
                    priceString.isEmpty()
                    || priceString.compareToIgnoreCase("null") == 0)) {
                price = Double.parseDouble(priceString);
            }
        }

        currency = o.optString("currency");
        if (currency.compareToIgnoreCase("null") == 0 || currency.isEmpty()) {
            currency = null;
        }

        description = o.optString("description");
        viewCount = o.optInt("view_count");
        facebookSharesCount = o.optInt("facebook_shares_count");

        // Each row holds a section's name and description
        final String[][] sectionsArray = new String[o.optJSONArray("sections") != null ? o.optJSONArray("sections").length() : 0][2];
        // Each entry must be an object holding a section object, or the chained calls hit null and
        // throw NullPointerException. An absent sections key leaves a zero-row table, so
        // getSections never returns null.
        if (o.optJSONArray("sections") != null &&  o.optJSONArray("sections").length() > 0){
            for (int i = 0; i < o.optJSONArray("sections").length(); i++) {
                sectionsArray[i][0] = o.optJSONArray("sections").optJSONObject(i).optJSONObject("section").optString("name");
                sectionsArray[i][1] = o.optJSONArray("sections").optJSONObject(i).optJSONObject("section").optString("description");
            }
        }
        sections = sectionsArray;
        JSONObject placeJson = o.optJSONObject("profile");
        if (placeJson != null) {
            place = new Place2(placeJson);
        }
        JSONObject actionJson = o.optJSONObject("action");
        if (actionJson != null) {
            action = new InfoField(name, actionJson);
        }

    }


    public String getFormattedPrice() {
        // Always two decimals: 0 prints as "0.00" and 12.5 as "12.50"; DecimalFormat uses the
        // default locale, so the separator may be a comma.
        return new DecimalFormat("#0.00").format(price);
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getFacebookSharesCount() {
        return facebookSharesCount;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String[][] getSections() {
        return sections;
    }

    public Place2 getPlace() {
        return place;
    }

    public InfoField getAction() {
        return action;
    }

}
