/*
 * Holds a section's name, description and type string, each read from a JSON object; a missing key
 * gives an empty string.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class Section implements Serializable
{
    private static final long serialVersionUID = 5139450232987619877L;
    private String name;
    private String description;
    private String sectionType;

    public Section(JSONObject obj)
    {
        this.name = obj.optString("name");
        this.description = obj.optString("description");
        // The type is kept as raw text from "section_type"; nothing here checks its value.
        this.sectionType = obj.optString("section_type");
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getSectionType()
    {
        return sectionType;
    }
}
