/*
 * Holds one icon ad entry and turns a server response into a list of them. parseJson reads the
 * "items" array, fills one instance per entry by assigning the public fields directly, and keeps
 * only entries that carry all nine required keys. click_time is never read from JSON and stays 0
 * until setClickTime is called. equals and hashCode both depend only on advertiser_id and
 * url_scheme, so entries with the same advertiser and scheme count as duplicates in hash-based
 * collections.
 */
package com.fenvinor.android.sdk.model;

import com.fenvinor.android.sdk.constants.RequestParameterConstants;
import com.fenvinor.android.sdk.constants.ResponseParameterConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconInfoModelImpl implements ADVSClickURLInfoModel


{
	/**
	 * The fields are public and also written by the setters. Changing advertiser_id or url_scheme
	 * after an instance is placed in a HashSet or HashMap changes its hash, and it can then no
	 * longer be found there.
	 */
	public String ad_id = null;
	public String advertiser_id = null;
	public String dat = null;
	public String url_scheme = null;
	public String redirect_url = null;
	public String session_id = null;
	public String creative_url = null;
	public String title = null;
	public String conv_type = null;
	public long click_time = 0;
	
    public String ad_id(){
        return ad_id;
    }
    
    public void setAdId(String ad_id){
        this.ad_id = ad_id;
    }
	
    public String advertiser_id(){
        return advertiser_id;
    }
    
    public void setAdvertiserId(String advertiser_id){
        this.advertiser_id = advertiser_id;
    }

    public String dat(){
        return dat;
    }
    
    public void setDat(String dat){
        this.dat = dat;
    }

    public String url_scheme(){
        return url_scheme;
    }

    public void setUrlScheme(String scheme){
        this.url_scheme = scheme;
    }
    
    
    public String redirect_url(){
        return redirect_url;
    }
    
    public void setRedirectUrl(String redirect_url){
        this.redirect_url = redirect_url;
    }

    
    public String session_id(){
        return session_id;
    }
    
    public void setSessionId(String session_id){
        this.session_id = session_id;
    }

    public String conv_type(){
        return conv_type;
    }
    
    public void setConvType(String conv_type){
        this.conv_type = conv_type;
    }

    public long click_time(){
        return click_time;
    }
    
    public void setClickTime(long click_time){
        this.click_time = click_time;
    }
    public String creative_url(){
    	return creative_url;
    }
    public void setCreativeUrl(String creative_url){
    	this.creative_url = creative_url;
    }
    public String title(){
    	return title;
    }
    public void setTitle(String title){
    	this.title = title;
    }
    /**
     * Calling equals on the constant makes a null conv_type yield "" instead of throwing. Only the
     * app conversion type maps to the beacon mode.
     */
    public String mode()
    {
    	return (ResponseParameterConstants.CONV_TYPE_APP.equals(conv_type())) ? RequestParameterConstants.MODE_BEACON : "";
    }
    
    public static List<ADVSClickURLInfoModel> parseJson(String json) throws JSONException
	{
 		// The list is typed as the interface, so callers must cast back to this class to reach
 		// title and creative_url.
 		final List<ADVSClickURLInfoModel> items = new ArrayList<ADVSClickURLInfoModel>();

		final JSONObject object = new JSONObject(json);
		// getJSONArray throws JSONException if "items" is absent, so a response with no items key
		// fails instead of giving an empty list. An empty array gives an empty list.
		final JSONArray itemsArray = object.getJSONArray("items");
		// Items missing any field are skipped.
		for (int i = 0; i < itemsArray.length(); i++)
		{
			// getJSONObject throws if an entry is not an object. That aborts the whole parse,
			// unlike a missing field, which only skips the entry.
			final JSONObject itemObj = itemsArray.getJSONObject(i);
			final IconInfoModelImpl item = new IconInfoModelImpl();
			if (itemObj.has(ResponseParameterConstants.AD_ID))
			{
				item.ad_id = itemObj.getString(ResponseParameterConstants.AD_ID);
			}
			else
			{
				continue;
			}
			if (itemObj.has(ResponseParameterConstants.ADVERTISER_ID))
			{
				item.advertiser_id = itemObj.getString(ResponseParameterConstants.ADVERTISER_ID);
			}
			else
			{
				continue;
			}
			if (itemObj.has(ResponseParameterConstants.DAT))
			{
				item.dat = itemObj.getString(ResponseParameterConstants.DAT);
			}
			else
			{
				continue;
			}
			if (itemObj.has(ResponseParameterConstants.URL_SCHEME))
			{
				item.url_scheme = itemObj.getString(ResponseParameterConstants.URL_SCHEME);
			}
			else
			{
				continue;
			}
			if (itemObj.has(ResponseParameterConstants.REDIRECT_URL))
			{
				item.redirect_url = itemObj.getString(ResponseParameterConstants.REDIRECT_URL);
			}
			else
			{
				continue;
			}
			if (itemObj.has(ResponseParameterConstants.SESSION_ID))
			{
				item.session_id = itemObj.getString(ResponseParameterConstants.SESSION_ID);
			}
			else
			{
				continue;
			}
			if (itemObj.has(ResponseParameterConstants.CREATIVE_URL))
			{
				item.creative_url = itemObj.getString(ResponseParameterConstants.CREATIVE_URL);
			}
			else
			{
				continue;
			}
			if (itemObj.has(ResponseParameterConstants.TITLE))
			{
				item.title = itemObj.getString(ResponseParameterConstants.TITLE);
			}
			else
			{
				continue;
			}
			if (itemObj.has(ResponseParameterConstants.CONV_TYPE))
			{
				item.conv_type = itemObj.getString(ResponseParameterConstants.CONV_TYPE);
			}
			else
			{
				continue;
			}
			// Reached only when all nine keys were found. Otherwise a continue drops the
			// half-filled object.
			items.add(item);
		}
		return items;
	}
    
	/**
	 * Concatenates the class's simple name with both key fields, so a null field contributes the
	 * text "null". Equal instances of this class get the same hash because equals compares the
	 * same two fields.
	 */
	public int hashCode()
	{
		return (getClass().getSimpleName()+advertiser_id()+url_scheme()).hashCode();
	}
	
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;	
		}
		if(!(obj instanceof IconInfoModelImpl)){
			return false;		
		}	
		IconInfoModelImpl data = (IconInfoModelImpl) obj;
		if(advertiser_id() == null)	{
			if(data.advertiser_id() != null) { return false; }
		}
		else if(!advertiser_id().equals(data.advertiser_id()))	{ return false; }
		if(url_scheme() == null) {
			if(data.url_scheme() != null) { return false; }
		}
		else if(!url_scheme().equals(data.url_scheme())) { return false; }
		return true;
	}
}
