/*
 * Holds one contact item read from JSON: a label, a value and a type chosen from the "type"
 * string; getDisplayLabel shortens web labels for display.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class Contact implements Serializable
{

    private static final long serialVersionUID = -8753600603015783282L;
    private ContactType type;
    private String label;
    private String value;

    public Contact(JSONObject obj)
    {
        this.label = obj.optString("label");
        this.value = obj.optString("value");
        String strType = obj.optString("type");
        // Any other type string, including a missing one, falls back to PHONE.
        switch (strType)
        {
            case "website_url":
                this.type = ContactType.WEBSITE_URL;
                break;
            case "facebook_url":
                this.type = ContactType.FACEBOOK_URL;
                break;
            case "contact_email":
                this.type = ContactType.CONTACT_EMAIL;
                break;
            default:
                this.type = ContactType.PHONE;
        }
    }

    public String getDisplayLabel()
    {
        String finalLabel = this.label;
        if (this.type == ContactType.WEBSITE_URL || this.type == ContactType.FACEBOOK_URL)
        {
            if (finalLabel.startsWith("http://"))
                finalLabel = finalLabel.substring(7);
            else if (finalLabel.startsWith("https://"))
                finalLabel = finalLabel.substring(8);
        }
        return finalLabel;
    }

    public String getValue()
    {
        return this.value;
    }

    public ContactType getType()
    {
        return this.type;
    }

    public enum ContactType
    {
        PHONE, WEBSITE_URL, FACEBOOK_URL, CONTACT_EMAIL
    }
}
