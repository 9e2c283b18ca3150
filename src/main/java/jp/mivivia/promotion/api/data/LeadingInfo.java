/*
 * Holds one prompt read from a JSON object: a force flag plus title, message and url, which must
 * all be present, and an optional version.
 */
package jp.mivivia.promotion.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadingInfo {
	public final boolean force;
	public final String title;
	public final String message;
	public final String url;
	public final String version;

	LeadingInfo(
			boolean force,
			String title,
			String message,
			String url,
			String version
			){
		super();
		this.force = force;
		this.title = title;
		this.message = message;
		this.url = url;
		this.version = version;
	}

	/**
	 * Sentinel with false and empty strings; only this instance reports isNull as true.
	 */
	public static final LeadingInfo NULL = new LeadingInfo(false, "", "", "", ""){

		@Override
		public boolean isNull() {
			return true;
		}
	};

	public boolean isNull(){
		return false;
	}

	static LeadingInfo parse(JSONObject object) throws JSONException{
		boolean force = object.getBoolean("force");
		String title = object.getString("title");
		String message = object.getString("message");
		String url = object.getString("url");
		// A missing version becomes the empty string instead of failing the parse, unlike the four
		// fields above.
		String version = object.optString("version","");
		return new LeadingInfo(force, title, message, url, version);
	}
}
