/*
 * Builds the home screen's grid sections from a JSON "sections" array. Each element is a row with
 * its own "items" array. parseSections is the only way to create a HomeSection, because the
 * constructor is private. It fixes each section's width and position from where the section sits
 * in its row. Only sections whose action maps to a known content type are kept. The result is
 * Serializable, and every field is plain data or an InfoField.
 */
package ro.dornevik.main.models.home;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.helpers.ResourceTypes.ResourceType;
import ro.dornevik.main.models.api.InfoField;

public class HomeSection implements Serializable {
	private static final long serialVersionUID = 366810165838471918L;

	public static enum ItemType
	{
		SIMPLE,
		TEXT,
		YOUTUBE_VIDEO,
	}
	
	public static enum ItemPosition
	{
		LEFT,
		RIGHT,
		CENTER,
	}
	
	/**
	 * caption is "" rather than "null" when the feed sends a null-like caption; the other strings
	 * keep whatever optString returns.
	 */
	private String name, imageUrl, caption, videoUrl;
	private ItemType type;
	/**
	 * 2 for a section that is alone in its row, 1 when the row holds more than one item.
	 */
	private int width;
	private ItemPosition position;
	private InfoField action;
	
	private HomeSection(JSONObject jsonSection, int width, ItemPosition position)
	{
		// Only "text" and "youtube_video" are matched exactly; any other value, including a
		// missing type, becomes SIMPLE.
		switch (jsonSection.optString("type")) {
		case "text":
			this.type = ItemType.TEXT;
			break;
		case "youtube_video":
			this.type = ItemType.YOUTUBE_VIDEO;
			break;
		default:
			this.type = ItemType.SIMPLE;
			break;
		}
		this.width = width;
		this.position = position;
		this.name = jsonSection.optString("name");
		this.imageUrl = jsonSection.optString("image_url");
		this.caption = jsonSection.optString("caption");
		if(this.caption != null && this.caption.compareToIgnoreCase("null") == 0)
			this.caption = "";
		this.videoUrl = jsonSection.optString("video_url");
		// action stays null when the JSON has no "action" object, and parseSections then drops the
		// section.
		JSONObject jsonInfoField = jsonSection.optJSONObject("action");
		if(jsonInfoField != null)
			this.action = new InfoField(jsonInfoField);
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getImageUrl()
	{
		return this.imageUrl;
	}
	
	public String getCaption()
	{
		return this.caption;
	}
	
	public String getVideoUrl()
	{
		return this.videoUrl;
	}
	
	public InfoField getAction()
	{
		return this.action;
	}
	
	public ItemType getType()
	{
		return this.type;
	}
	
	public int getWidth()
	{
		return this.width;
	}
	
	public ItemPosition getPosition()
	{
		return this.position;
	}
	
	public static HomeSection[] parseSections(JSONObject jsonSections)
	{
		List<HomeSection> allSections = new ArrayList<HomeSection>();
		JSONArray jsonArrSections = jsonSections.optJSONArray("sections");
		if(jsonArrSections == null)
			return allSections.toArray(new HomeSection[allSections.size()]);
		for(int iI=0; iI<jsonArrSections.length(); ++iI)
		{
			JSONObject jsonRow = jsonArrSections.optJSONObject(iI);
			if(jsonRow != null)
			{
				JSONArray jsonArrInnerSections = jsonRow.optJSONArray("items");
				// The length counts every entry, including ones that are not objects, so a row of
				// [obj, null] still gives the first section width 1 and LEFT.
				int length = jsonArrInnerSections.length();
	
				for(int jJ=0; jJ<length; ++jJ)
				{
					JSONObject jsonSection = jsonArrInnerSections.optJSONObject(jJ);
					if(jsonSection != null)
					{
						// In a row with one item: width 2, CENTER. In a row with several items:
						// the first is LEFT and every later one is RIGHT. For example, three items
						// come out as LEFT, RIGHT, RIGHT, each with width 1.
						HomeSection section = new HomeSection(jsonSection, length > 1 ? 1 : 2, length > 1 ? (jJ == 0 ? ItemPosition.LEFT : ItemPosition.RIGHT) : ItemPosition.CENTER);
						// Sections with no action, or whose action maps to UNKNOWN, are left out.
						if(section.getAction() != null && section.getAction().getContentType() != ResourceType.UNKNOWN)
							allSections.add(section);
					}
				}
			}
		}
		return allSections.toArray(new HomeSection[allSections.size()]);
	}
}
