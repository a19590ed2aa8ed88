/*
 * Holds a date range's start_at and end_at values as strings read with optString, which gives an
 * empty string when a key is missing.
 */
package ro.dornevik.main.models;

import java.io.Serializable;

import org.json.JSONObject;

public class DateRange implements Serializable {
	private static final long serialVersionUID = 973074135748679477L;

	private String endAt;
	private String startAt;
	
	public DateRange(JSONObject json) {
		this.endAt = json.optString("end_at");
		this.startAt = json.optString("start_at");
	}

	public String getStartAt() {
		return startAt;
	}

	public String getEndAt() {
		return endAt;
	}
}
