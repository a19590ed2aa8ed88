/*
 * Read-only model of one reported incident, parsed from a JSON object that may be wrapped under
 * "incident". Its status, gallery, author, place and reply messages are parsed into nested
 * objects. The nested IncidentStatus maps the status type to drawable resources for map markers
 * and badges. parseIncidents builds the list for a response holding an "incidents" array.
 * Everything is Serializable, so the nested model types are serialized along with it.
 */
package ro.dornevik.main.models.incidents;

import java.io.Serializable;
import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.Gallery;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.models.api.UserProfile;

public class IncidentReport implements Serializable {
	private static final long serialVersionUID = 130668280002211266L;
	
	public static class IncidentStatus implements Serializable
	{
		private static final long serialVersionUID = -1528900793110266803L;
		/**
		 * type is compared against "solved" and "in_progress"; it comes from optString, so it is
		 * "" rather than null when the key is missing.
		 */
		private String name, type;
		
		private IncidentStatus(JSONObject jsonStatus)
		{
			this.name = jsonStatus.optString("name");
			this.type = jsonStatus.optString("type");
		}
		
		public String getName()
		{
			return this.name;
		}
		
		public int getMarkerResId()
		{
			// The same three-way mapping is repeated in getBigMarkerResId and getBadgeResId:
			// "solved", "in_progress", and anything else falls back to pending. Adding a status
			// means changing all three methods.
			if(this.type.equals("solved"))
				return R.drawable.incident_marker_solved;
			else if(this.type.equals("in_progress"))
				return R.drawable.incident_marker_in_progress;
			// Unknown, empty or missing types get the pending drawable.
			return R.drawable.incident_marker_pending;
		}
		
		public int getBigMarkerResId()
		{
			if(this.type.equals("solved"))
				return R.drawable.incident_marker_big_solved;
			else if(this.type.equals("in_progress"))
				return R.drawable.incident_marker_big_in_progress;
			return R.drawable.incident_marker_big_pending;
		}
		
		public int getBadgeResId()
		{
			if(this.type.equals("solved"))
				return R.drawable.incident_status_badge_solved;
			else if(this.type.equals("in_progress"))
				return R.drawable.incident_status_badge_in_progress;
			return R.drawable.incident_status_badge_pending;
		}
	}
	
	private int id;
	
	private String createdAt;
	
	private String summary;
	
	private String parentCategory;
	
	private String category;
	
	private String dornevikWebsiteUrl;
	
	private String uid;
	
	private IncidentStatus status;
	
	private Gallery gallery;
	
	private UserProfile user;
	
	private Place3 location;
	
	/**
	 * Starts empty, so getMessages returns an empty list when the JSON has no "messages".
	 */
	private ArrayList<IncidentResponse> messages = new ArrayList<>();
	
	public IncidentReport(JSONObject jsonIncident)
	{
		// Accepts both {"incident": {...}} and a bare incident object, so single-item and list
		// responses share one path.
		if(jsonIncident.has("incident"))
			jsonIncident = jsonIncident.optJSONObject("incident");
		
		// A missing id becomes 0 through optInt's default.
		this.id = jsonIncident.optInt("id");
		this.createdAt = jsonIncident.optString("created_at");
		this.summary = jsonIncident.optString("summary");
		this.parentCategory = jsonIncident.optString("parent_category");
		this.category = jsonIncident.optString("category");
		this.dornevikWebsiteUrl = jsonIncident.optString("dornevik_website_url");
		this.uid = jsonIncident.optString("uid");
		JSONObject jsonStatus = jsonIncident.optJSONObject("status");
		// An empty object stands in when "status" is absent, so status is never null and its
		// drawables resolve to pending.
		this.status = new IncidentStatus(jsonStatus != null ? jsonStatus : new JSONObject());
		
		JSONArray jsonGalleryImages = jsonIncident.optJSONArray("gallery");
		// gallery stays null for a missing or empty array, so callers must check for null before
		// use.
		if(jsonGalleryImages != null && jsonGalleryImages.length() > 0)
			this.gallery = new Gallery(jsonGalleryImages);
		JSONObject jsonUser = jsonIncident.optJSONObject("user");
		// The user and location objects are passed as found, even when absent from the JSON.
		this.user = new UserProfile(jsonUser);
		JSONObject jsonLocation = jsonIncident.optJSONObject("location");
		this.location = new Place3(jsonLocation);
		
		JSONArray jsonMessages = jsonIncident.optJSONArray("messages");
		if(jsonMessages != null)
		{
			for(int iI=0; iI<jsonMessages.length(); ++iI)
			{
				// Messages keep their array order.
				this.messages.add(new IncidentResponse(jsonMessages.optJSONObject(iI)));
			}
		}
	}
	
	public int getId()
	{
		return this.id;
	}
	
	public String getCreatedAt(){
		return this.createdAt;
	}
	
	public String getSummary(){
		return this.summary;
	}
	
	public String getParentCategory(){
		return this.parentCategory;
	}
	
	public String getCategory(){
		return this.category;
	}
	
	public IncidentStatus getStatus(){
		return this.status;
	}
	
	public Gallery getGallery(){
		return this.gallery;
	}
	
	public UserProfile getUser(){
		return this.user;
	}
	
	public Place3 getLocation(){
		return this.location;
	}
	
	public String getDornevikWebsiteUrl(){
		return this.dornevikWebsiteUrl;
	}
	
	public ArrayList<IncidentResponse> getMessages()
	{
		return this.messages;
	}
	
	public String getUid()
	{
		return this.uid;
	}
	
	public static ArrayList<IncidentReport> parseIncidents(JSONObject jsonResponse)
	{
		ArrayList<IncidentReport> allIncidents = new ArrayList<>();
		// Each element may itself be wrapped under "incident"; the constructor unwraps it.
		JSONArray jsonIncidents = jsonResponse.optJSONArray("incidents");
		if(jsonIncidents != null)
		{
			for(int iI=0; iI<jsonIncidents.length(); ++iI)
			{
				allIncidents.add(new IncidentReport(jsonIncidents.optJSONObject(iI)));
			}
		}
		return allIncidents;
	}
}
