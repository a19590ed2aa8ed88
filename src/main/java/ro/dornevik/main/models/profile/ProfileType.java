/*
 * One profile type inside a ProfileCategory. It holds a key, a name and a reference back to its
 * category, and can read either a bare JSON object or one wrapped under "profile_type".
 */
package ro.dornevik.main.models.profile;

import java.io.Serializable;

import org.json.JSONObject;

public class ProfileType  implements Serializable {
	private static final long serialVersionUID = 7778558322542713922L;
	private String key;
	private String name;
	/**
	 * Points back to the category whose profileTypes list contains this type.
	 */
	private ProfileCategory category;
	
	public ProfileType(JSONObject jsonObject, ProfileCategory category)
	{
		this.category = category;
		if(jsonObject.has("profile_type"))
			jsonObject = jsonObject.optJSONObject("profile_type");
		this.key = jsonObject.optString("key");
		this.name = jsonObject.optString("name");
	}
	
	public String getKey()
	{
		return this.key;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public ProfileCategory getCategory()
	{
		return this.category;
	}
}
