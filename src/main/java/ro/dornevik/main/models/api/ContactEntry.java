/*
 * Fixed triple of entry type, display name and value; ContactGroup builds these from JSON.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

public class ContactEntry implements Serializable
{
    private static final long serialVersionUID = -2243640411283300449L;
    private EntryType type;
    private String value;
    private String name;

    /**
     * Takes name before value, though the fields are declared value first. For phone and web
     * entries both get the same string.
     */
    public ContactEntry(EntryType type, String name, String value)
    {
        super();
        this.type = type;
        this.value = value;
        this.name = name;
    }

    public EntryType getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }

    public enum EntryType
    {
        WEB, PHONE, APP_LINK;
    }
}
