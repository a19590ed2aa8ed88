/*
 * Parses an offer from JSON. Description, start and end become null when they are blank or the
 * literal "null", and place, call to action, subscription and action are wrapped into their own
 * models. Related offers are parsed by calling this same constructor on each nested object, so a
 * related offer can carry its own related list, down as deep as the JSON nests.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Offer implements Serializable{
    private static final long serialVersionUID = -426500202019665795L;

    private int id;
    private String startAt;
    private String endAt;
    private String description;
    private String type;
    private String offerTypeLabel;
    private String photoUrl;
    private String name;
    private Place2 place;
    private SubscriptionSettings subscription;
    private Target callToAction;
    private String dornevikPageUrl;
    /**
     * Starts empty and is only appended to, so getRelatedOffers returns an empty list rather than
     * null when there are none.
     */
    private ArrayList<Offer> relatedOffers=new ArrayList<>();
    private InfoField action;

    public Offer(JSONObject json){
        id = json.optInt("id");
        name = json.optString("name");
        description = json.optString("description");
        dornevikPageUrl = json.optString("dornevik_page_url");
        // An empty description or a literal "null" becomes null. dornevik_page_url is kept as
        // received.
        if(description != null && (description.isEmpty() || description.compareToIgnoreCase("null") == 0)){
            description = null;
        }
        startAt = json.optString("start_at");
        // optString never returns null, so no null check is needed before isEmpty; endAt below
        // follows the same rule.
        if(startAt.isEmpty() || startAt.compareToIgnoreCase("null") == 0){
            startAt = null;
        }
        endAt = json.optString("end_at");
        if(endAt.isEmpty() || endAt.compareToIgnoreCase("null") == 0){
            endAt = null;
        }
        type = json.optString("type");
        offerTypeLabel = json.optString("offer_type_label");
        photoUrl = json.optString("photo_url");
        if(json.optJSONObject("place") != null){
            place = new Place2(json.optJSONObject("place"));
        }else {
            place = null;
        }
        JSONObject callToActionJson = json.optJSONObject("call_to_action");
        if(callToActionJson!=null){
            callToAction = new Target(callToActionJson);
            // The target's name is set from its own label, so code that reads getName sees the
            // label text.
            callToAction.setName(callToAction.getLabel());
        }
        subscription = new SubscriptionSettings(json.optJSONObject("subscription"));



        JSONArray relatedOffersJsonArray = json.optJSONArray("related_offers");
        // Each array entry is expected to wrap its offer under related_offer. Entries that are not
        // objects or lack that key are skipped, not added as null.
        if(relatedOffersJsonArray!=null){
            for (int i=0; i<relatedOffersJsonArray.length(); i++){
                JSONObject roJson = relatedOffersJsonArray.optJSONObject(i);
                if(roJson!=null){
                    JSONObject roOffer = roJson.optJSONObject("related_offer");
                    if(roOffer!=null){
                        Offer offer = new Offer(roOffer);
                        relatedOffers.add(offer);
                    }
                }
            }
        }

        JSONObject actionJson = json.optJSONObject("action");
        if(actionJson != null){
            // name is parsed earlier in this constructor, so InfoField receives the offer's name.
            action = new InfoField(name, actionJson);
        }

    }

    public int getId() {
        return id;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getType() {
        return type;
    }


    public String getOfferTypeLabel() {
        return offerTypeLabel;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getName() {
        return name;
    }

    public Place2 getPlace() {
        return place;
    }

    public SubscriptionSettings getSubscription() {
        return subscription;
    }

    public Target getCallToAction() {
        return callToAction;
    }

    public String getDornevikPageUrl() {
        return dornevikPageUrl;
    }

    public ArrayList<Offer> getRelatedOffers() {
        return relatedOffers;
    }

    public InfoField getAction() {
        return action;
    }

}
