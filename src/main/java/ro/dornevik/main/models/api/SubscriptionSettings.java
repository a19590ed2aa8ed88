/*
 * Holds three subscription flags parsed from JSON, with setters so callers can change them after
 * parsing. A null JSON object or any missing key leaves the matching flag false.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class SubscriptionSettings implements Serializable {
    private static final long serialVersionUID = 8337966386533421659L;
    /**
     * The fields are boxed Booleans and the setters accept null, so a getter can return null after
     * a setter call even though parsing never produces null.
     */
    private Boolean isSubscribed = false;
    private Boolean hasPush = false;
    private Boolean hasEmail = false;

    public SubscriptionSettings(JSONObject o) {
        if (o != null) {
            isSubscribed = o.optBoolean("is_subscribed", false);
            hasEmail = o.optBoolean("has_email", false);
            hasPush = o.optBoolean("has_push", false);
        }
    }

    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public Boolean getHasPush() {
        return hasPush;
    }

    public void setHasPush(Boolean hasPush) {
        this.hasPush = hasPush;
    }

    public Boolean getHasEmail() {
        return hasEmail;
    }

    public void setHasEmail(Boolean hasEmail) {
        this.hasEmail = hasEmail;
    }


}
