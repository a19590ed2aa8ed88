/*
 * Turns a named JSON group into a flat list of contact entries. Each element of "values" can add
 * phone numbers, then URLs, then app links. Entries keep that order within each element, and
 * elements follow array order.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactGroup implements Serializable
{
    private static final long serialVersionUID = 9057090171609917266L;
    private ArrayList<ContactEntry> entrys;
    private String name;

    public ContactGroup(JSONObject obj)
    {
        this.name = obj.optString("name");
        this.entrys = new ArrayList<ContactEntry>();
        JSONArray values = obj.optJSONArray("values");
        for (int i = 0; i < values.length(); i++)
        {
            JSONObject value = values.optJSONObject(i);
            JSONArray phones = value.optJSONArray("phone");
            if (phones != null && phones.length() > 0)
            {
                for (int j = 0; j < phones.length(); j++)
                {
                    String phone = phones.optString(j);
                    // Phone and URL entries use the raw string as both display name and value.
                    entrys.add(new ContactEntry(ContactEntry.EntryType.PHONE, phone, phone));
                }
            }
            JSONArray urls = value.optJSONArray("url");
            if (urls != null && urls.length() > 0)
            {
                for (int k = 0; k < urls.length(); k++)
                {
                    String url = urls.optString(k);
                    entrys.add(new ContactEntry(ContactEntry.EntryType.WEB, url, url));
                }
            }

            // App links carry a separate display name from "app_name", and the Android link is
            // used as the value.
            JSONArray deepLinks = value.optJSONArray("app_link");
            if (deepLinks != null)
                for (int a = 0; a < deepLinks.length(); a++)
                {
                    JSONObject link = deepLinks.optJSONObject(a);
                    String appName = link.optString("app_name");
                    String androidUrl = link.optString("android_link");
                    // Links whose Android URL is empty or the literal text "null" (in any case)
                    // are skipped, so no entry is added for them.
                    if (androidUrl == null || androidUrl.isEmpty() || androidUrl.compareToIgnoreCase("null") == 0) continue;
                    entrys.add(new ContactEntry(ContactEntry.EntryType.APP_LINK, appName, androidUrl));
                }
        }
    }

    public ArrayList<ContactEntry> getEntries()
    {
        return entrys;
    }

    public String getName()
    {
        return name;
    }
}
