/*
 * Builds a list of Offer models from a response's "offers" array. If that array is absent it uses
 * an "offer" array instead, and if neither exists the list stays empty.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.Offer;

public class OffersParser {

	private ArrayList<Object> offers;

	public OffersParser(JSONObject jsonResponse) {

		offers = new ArrayList<Object>();
		parseOffers(jsonResponse);
	}

	public ArrayList<Object> getOffers() {
		return offers;
	}

	public void parseOffers(JSONObject jsonResponse) {

		JSONArray jsonOffers = jsonResponse.optJSONArray("offers");

		if (jsonOffers == null) jsonOffers = jsonResponse.optJSONArray("offer"); 
		if (jsonOffers == null) return;

		for (int i = 0; i < jsonOffers.length(); i++) {

			JSONObject item = jsonOffers.optJSONObject(i);

			// Each element wraps the offer under an "offer" key.
			JSONObject offerJson = item.optJSONObject("offer");
			Offer offer = new Offer(offerJson);
			offers.add(offer);
		}
	}
}
