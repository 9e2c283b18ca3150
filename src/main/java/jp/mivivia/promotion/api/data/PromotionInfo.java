/*
 * Holds one promotion read from a JSON object with id, image_url, url and label; any missing or
 * mistyped field makes parse throw JSONException, which ApplicationsInfo turns into NULL.
 */
package jp.mivivia.promotion.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionInfo {
	public final int id;
	public final String imageUrl;
	public final String url;
	public final String label;

	PromotionInfo(
			int id,
			String image_url,
			String url,
			String label
			){
		super();
		this.id = id;
		this.imageUrl = image_url;
		this.url = url;
		this.label = label;
	}

	/**
	 * Sentinel with id 0 and empty strings, told apart from real data only by isNull.
	 */
	public static final PromotionInfo NULL = new PromotionInfo(0,"","",""){

		@Override
		public boolean isNull() {
			return true;
		}
	};

	public boolean isNull(){
		return false;
	}

	static PromotionInfo parse(JSONObject object) throws JSONException{
		int id = object.getInt("id");
		String image_url = object.getString("image_url");
		String url = object.getString("url");
		String label = object.getString("label");

		return new PromotionInfo(id, image_url, url, label);
	}

}
