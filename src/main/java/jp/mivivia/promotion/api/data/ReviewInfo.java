/*
 * Wraps one required review message; parse throws JSONException when "message" is absent, and NULL
 * carries an empty message with isNull true.
 */
package jp.mivivia.promotion.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewInfo {
	public final String message;

	ReviewInfo(String message){
		super();
		this.message = message;
	}

	public static final ReviewInfo NULL = new ReviewInfo(""){

		@Override
		public boolean isNull() {
			return true;
		}
	};
	
	public boolean isNull(){
		return false;
	}
	
	static ReviewInfo parse(JSONObject object) throws JSONException{
		String message = object.getString("message");
		return new ReviewInfo(message);
	}

}
