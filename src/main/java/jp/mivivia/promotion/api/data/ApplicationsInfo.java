/*
 * Turns a JSON document into three optional sections, each parsed into its own value type or
 * replaced by that type's NULL instance, so callers test isNull instead of checking for null
 * references.
 */
package jp.mivivia.promotion.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationsInfo {
	public final LeadingInfo leading;
	public final ReviewInfo review;
	public final PromotionInfo promotion;

	private ApplicationsInfo(
			LeadingInfo leading,
			ReviewInfo review,
			PromotionInfo promotion){

		super();
		this.leading = leading;
		this.review = review;
		this.promotion = promotion;
	}

	/**
	 * Sentinel for a missing result; it holds the three section sentinels and is the only instance
	 * whose isNull returns true.
	 */
	public static final ApplicationsInfo NULL = new ApplicationsInfo(LeadingInfo.NULL,ReviewInfo.NULL,PromotionInfo.NULL){

		@Override
		public boolean isNull() {
			return true;
		}
	};

	public boolean isNull(){
		return false;
	}

	public static ApplicationsInfo parse(String json) throws JSONException{
		// A top-level string that is not a JSON object is not caught here and propagates
		// JSONException to the caller.
		JSONObject object = new JSONObject(json);

		LeadingInfo leading;
		// Each section has its own try block, so a missing or malformed "leading" object becomes
		// LeadingInfo.NULL without discarding review or promotion.
		try {
			leading = LeadingInfo.parse(object.getJSONObject("leading"));
		} catch (JSONException e) {
			leading = LeadingInfo.NULL;
		}

		ReviewInfo review;
		try {
			review = ReviewInfo.parse(object.getJSONObject("review"));
		} catch (JSONException e) {
			review = ReviewInfo.NULL;
		}

		PromotionInfo promotion;
		try {
			promotion = PromotionInfo.parse(object.getJSONObject("promotion"));
		} catch (JSONException e) {
			promotion = PromotionInfo.NULL;
		}

		return new ApplicationsInfo(leading, review, promotion);
	}


}
