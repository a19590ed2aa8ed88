/*
 * Resolves a resource type and a filter value, plus an optional name and label, from one of three
 * inputs: a JSON object, a HashMap of named parameters or a generic string map. The generic map
 * can also yield a notification kind and id. The JSON and generic map forms fall back to HOME when
 * no type is found, while the HashMap form leaves the type to ResourceTypes.fromApiName. After
 * construction only the name can be changed.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ro.dornevik.main.helpers.ResourceTypes;

public class Target implements Serializable
{

    private static final long serialVersionUID = -3491719288883757682L;
    private ResourceTypes.ResourceType contentType;
    private String filter;
    private String name;
    /**
     * Stays null unless the generic map constructor finds a non-blank "dnid" or "nid".
     */
    private Notification.NotificationType notificationType = null;
    private String id;
    private String filters;
    private String label;

    /**
     * A null object selects HOME, with every other field left null.
     */
    public Target(JSONObject obj)
    {
        if (obj == null)
        {
            contentType = ResourceTypes.ResourceType.HOME;
        }
        else if (obj.has("type"))
        {
            // With an explicit "type" key, the type name goes through ResourceTypes.fromApiName
            // and the other fields are copied as strings, with missing ones as empty strings.
            this.contentType = ResourceTypes.fromApiName(obj.optString("type"));
            this.name = obj.optString("name");
            this.filter = obj.optString("filter");
            this.filters = obj.optString("filters");
            this.label = obj.optString("label");
        }
        else
        {
            // numeric keys select the resource type, their value is the filter
            if (obj.optString("1", null) != null)
            {
                // Keys are checked in the listed order and the first one present wins, so {"3":"
                // 42 ","5":"9"} gives OFFER with filter "42". Key 4 is never checked, and this
                // form stops at 15.
                this.filter = obj.optString("1").trim();
                this.contentType = ResourceTypes.ResourceType.PLACE;
            }
            else if (obj.optString("2", null) != null)
            {
                this.filter = obj.optString("2").trim();
                this.contentType = ResourceTypes.ResourceType.EVENT_GROUP;
            }
            else if (obj.optString("3", null) != null)
            {
                this.filter = obj.optString("3").trim();
                contentType = ResourceTypes.ResourceType.OFFER;
            }
            else if (obj.optString("5", null) != null)
            {
                this.filter = obj.optString("5").trim();
                contentType = ResourceTypes.ResourceType.PLACE_GROUP;
            }
            else if (obj.optString("6", null) != null)
            {
                this.filter = obj.optString("6").trim();
                contentType = ResourceTypes.ResourceType.BOARD;
            }
            else if (obj.optString("7", null) != null)
            {
                this.filter = obj.optString("7").trim();
                contentType = ResourceTypes.ResourceType.PAGE_DESTINATION;
            }
            else if (obj.optString("8", null) != null)
            {
                this.filter = obj.optString("8").trim();
                contentType = ResourceTypes.ResourceType.BRAND;
            }
            else if (obj.optString("9", null) != null)
            {
                this.filter = obj.optString("9").trim();
                contentType = ResourceTypes.ResourceType.TOUR_ROUTE;
            }
            else if (obj.optString("10", null) != null)
            {
                this.filter = obj.optString("10").trim();
                contentType = ResourceTypes.ResourceType.WEBCAM;
            }
            else if (obj.optString("11", null) != null)
            {
                this.filter = obj.optString("11").trim();
                contentType = ResourceTypes.ResourceType.BUS_ROUTE;
            }
            else if (obj.optString("12", null) != null)
            {
                this.filter = obj.optString("12").trim();
                contentType = ResourceTypes.ResourceType.DAILY_MENU;
            }
            else if (obj.optString("13", null) != null)
            {
                this.filter = obj.optString("13").trim();
                contentType = ResourceTypes.ResourceType.ARTICLE;
            }
            else if (obj.optString("14", null) != null)
            {
                this.filter = obj.optString("14").trim();
                contentType = ResourceTypes.ResourceType.USER;
            }
            else if (obj.optString("15", null) != null)
            {
                this.filter = obj.optString("15").trim();
                contentType = ResourceTypes.ResourceType.WEBPAGE;
            }

            // If no key was present, the type stays null and becomes HOME with the name left null.
            // Otherwise the name comes from "message", so {"1":"7","message":"Open"} gives PLACE,
            // filter "7" and name "Open".
            if (contentType == null)
                contentType = ResourceTypes.ResourceType.HOME;
            else
                name = obj.optString("message");

        }
    }

    /**
     * Java picks this constructor for any argument whose static type is HashMap, since HashMap is
     * more specific than Map; other Map types go to the next constructor. It reads "controller",
     * "$og_title" and "objectID" instead of numeric keys.
     */
    public Target(HashMap<String, String> params)
    {
        // A null map leaves every field null, including the content type, with no HOME default.
        if (params == null)
            return;

        // There is no HOME fallback here; the type is whatever fromApiName returns for the
        // "controller" value.
        this.contentType = ResourceTypes.fromApiName(params.get("controller"));
        this.name = params.get("$og_title");
        filter = params.get("objectID");
    }

    public Target(Map<String, String> params)
    {
        // A null map leaves all fields null, with no HOME default.
        if (params == null)
            return;

        // numeric keys select the resource type, their value is the filter
        if (params.get("1") != null)
        {
            // Same first-match order as the JSON form, extended with keys 16 and 17. Each value is
            // trimmed before it is stored as the filter.
            filter = params.get("1").trim();
            contentType = ResourceTypes.ResourceType.PLACE;
        }
        else if (params.get("2") != null)
        {
            filter = params.get("2").trim();
            contentType = ResourceTypes.ResourceType.EVENT_GROUP;
        }
        else if (params.get("3") != null)
        {
            filter = params.get("3").trim();
            contentType = ResourceTypes.ResourceType.OFFER;
        }
        else if (params.get("5") != null)
        {
            filter = params.get("5").trim();
            contentType = ResourceTypes.ResourceType.PLACE_GROUP;
        }
        else if (params.get("6") != null)
        {
            filter = params.get("6").trim();
            contentType = ResourceTypes.ResourceType.BOARD;
        }
        else if (params.get("7") != null)
        {
            filter = params.get("7").trim();
            contentType = ResourceTypes.ResourceType.PAGE_DESTINATION;
        }
        else if (params.get("8") != null)
        {
            filter = params.get("8").trim();
            contentType = ResourceTypes.ResourceType.BRAND;
        }
        else if (params.get("9") != null)
        {
            filter = params.get("9").trim();
            contentType = ResourceTypes.ResourceType.TOUR_ROUTE;
        }
        else if (params.get("10") != null)
        {
            filter = params.get("10").trim();
            contentType = ResourceTypes.ResourceType.WEBCAM;
        }
        else if (params.get("11") != null)
        {
            filter = params.get("11").trim();
            contentType = ResourceTypes.ResourceType.BUS_ROUTE;
        }
        else if (params.get("12") != null)
        {
            filter = params.get("12").trim();
            contentType = ResourceTypes.ResourceType.DAILY_MENU;
        }
        else if (params.get("13") != null)
        {
            filter = params.get("13").trim();
            contentType = ResourceTypes.ResourceType.ARTICLE;
        }
        else if (params.get("14") != null)
        {
            filter = params.get("14").trim();
            contentType = ResourceTypes.ResourceType.USER;
        }
        else if (params.get("15") != null)
        {
            filter = params.get("15").trim();
            contentType = ResourceTypes.ResourceType.WEBPAGE;
        }
        else if (params.get("16") != null)
        {
            filter = params.get("16").trim();
            contentType = ResourceTypes.ResourceType.PAGE_GROUP_DESTINATION_CATEGORY;
        }
        else if (params.get("17") != null)
        {
            filter = params.get("17").trim();
            contentType = ResourceTypes.ResourceType.INCIDENT;
        }

        // Only a recognised key fills the name and the notification fields. Otherwise the target
        // is HOME, with name, id and notification type null.
        if (contentType == null)
            contentType = ResourceTypes.ResourceType.HOME;
        else
        {
            name = params.get("message");

            // "dnid" is checked before "nid", so when both are non-blank the type is USER. A
            // whitespace-only value counts as absent, while a kept id is stored untrimmed. For
            // example, {"2":"5","nid":"abc"} gives EVENT_GROUP, filter "5", DEVICE and id "abc".
            String deviceId = params.get("dnid");
            if (deviceId != null && !deviceId.trim().isEmpty())
            {
                notificationType = Notification.NotificationType.USER;
                id = deviceId;
            }
            else
            {
                deviceId = params.get("nid");
                if (deviceId != null && !deviceId.trim().isEmpty())
                {
                    notificationType = Notification.NotificationType.DEVICE;
                    id = deviceId;
                }
            }
        }

    }

    /**
     * The only setter, so a caller can replace the name after construction.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public ResourceTypes.ResourceType getContentType()
    {
        return contentType;
    }

    public String getFilter()
    {
        return filter;
    }

    public String getName()
    {
        return name;
    }

    public String getFilters()
    {
        return filters;
    }

    public String getLabel()
    {
        return label;
    }

    public String getId()
    {
        return id;
    }

    public Notification.NotificationType getNotificationType()
    {
        return notificationType;
    }
}
