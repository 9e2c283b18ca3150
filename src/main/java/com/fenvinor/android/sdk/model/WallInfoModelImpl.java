/*
 * Holds the values carried by an ad click URL as one mutable model, with public fields behind the
 * interface getters and setters. The static parseUrl reads seven query parameters from a Uri into
 * a new instance and returns null as soon as any one is absent. A non-null result therefore has
 * all seven set, with click_time left at 0. mode derives a request mode from conv_type, and equals
 * and hashCode identify an instance by advertiser_id and url_scheme alone.
 */
package com.fenvinor.android.sdk.model;

import android.net.Uri;

import com.fenvinor.android.sdk.constants.RequestParameterConstants;
import com.fenvinor.android.sdk.constants.ResponseParameterConstants;

public class WallInfoModelImpl implements ADVSClickURLInfoModel {
	public String redirect_url = null;
	public String dat = null;
	public String session_id = null;
	public String ad_id = null;
	public String advertiser_id = null;
	public String conv_type = null;
	public String url_scheme = null;
	/**
	 * parseUrl does not read this from the URL, so it stays 0 until setClickTime is called; it
	 * takes no part in equals or hashCode.
	 */
	public long click_time = 0;

	@Override
	public String ad_id() {
		return ad_id;
	}

	@Override
	public void setAdId(String adId) {
		this.ad_id = adId;
	}

	@Override
	public String advertiser_id() {
		return advertiser_id;
	}

	@Override
	public void setAdvertiserId(String advertiserId) {
		this.advertiser_id = advertiserId;
	}

	@Override
	public String dat() {
		return dat;
	}

	@Override
	public void setDat(String dat) {
		this.dat = dat;
	}

	@Override
	public String url_scheme() {
		return url_scheme;
	}

	@Override
	public void setUrlScheme(String urlScheme) {
		this.url_scheme = urlScheme;
	}

	@Override
	public String redirect_url() {
		return redirect_url;
	}

	@Override
	public void setRedirectUrl(String redirectUrl) {
		this.redirect_url = redirectUrl;
	}

	@Override
	public String session_id() {
		return session_id;
	}

	@Override
	public void setSessionId(String sessionId) {
		this.session_id = sessionId;
	}

	@Override
	public String conv_type() {
		return conv_type;
	}

	@Override
	public void setConvType(String convType) {
		this.conv_type = convType;
	}

	@Override
	public long click_time() {
		return click_time;
	}

	@Override
	public void setClickTime(long clickTime) {
		this.click_time = clickTime;
	}

	/**
	 * Gives MODE_BEACON only when conv_type equals CONV_TYPE_APP; any other value, or an unset
	 * one, gives the empty string.
	 */
	@Override
	public String mode() {
		return ResponseParameterConstants.CONV_TYPE_APP.equals(conv_type()) ? RequestParameterConstants.MODE_BEACON : "";
	}

	/**
	 * The checks nest in a fixed order: ad_id, advertiser_id, dat, url_scheme, conv_type,
	 * redirect_url, session_id. The first missing one replaces the result with null, so the
	 * setters already called on that instance are simply discarded. A parameter present with an
	 * empty value, such as ad_id=, is returned as an empty string rather than null and so passes.
	 */
	public static ADVSClickURLInfoModel parseUrl(Uri uri)  {
		ADVSClickURLInfoModel infoModel = new WallInfoModelImpl();
		if (uri.getQueryParameter(ResponseParameterConstants.AD_ID)!=null) {
			String adId = uri.getQueryParameter(ResponseParameterConstants.AD_ID);
			infoModel.setAdId(adId);
			if (uri.getQueryParameter(ResponseParameterConstants.ADVERTISER_ID)!=null) {
				String advertiserId = uri.getQueryParameter(ResponseParameterConstants.ADVERTISER_ID);
				infoModel.setAdvertiserId(advertiserId);
				if (uri.getQueryParameter(ResponseParameterConstants.DAT)!=null) {
					String dat = uri.getQueryParameter(ResponseParameterConstants.DAT);
					infoModel.setDat(dat);
					if (uri.getQueryParameter(ResponseParameterConstants.URL_SCHEME)!=null) {
						String urlScheme = uri.getQueryParameter(ResponseParameterConstants.URL_SCHEME);
						infoModel.setUrlScheme(urlScheme);
						if (uri.getQueryParameter(ResponseParameterConstants.CONV_TYPE)!=null) {
							String convType = uri.getQueryParameter(ResponseParameterConstants.CONV_TYPE);
							infoModel.setConvType(convType);
							if (uri.getQueryParameter(ResponseParameterConstants.REDIRECT_URL)!=null) {
								String redirectUrl = uri.getQueryParameter(ResponseParameterConstants.REDIRECT_URL);
								infoModel.setRedirectUrl(redirectUrl);
								if (uri.getQueryParameter(ResponseParameterConstants.SESSION_ID)!=null) {
									String sessionId = uri.getQueryParameter(ResponseParameterConstants.SESSION_ID);
									infoModel.setSessionId(sessionId);
								} else {
									infoModel = null;
								}
							} else {
								infoModel = null;
							}
						} else {
							infoModel = null;
						}
					} else {
						infoModel = null;
					}
				} else {
					infoModel = null;
				}
			} else {
				infoModel = null;
			}
		} else {
			infoModel = null;
		}
		return infoModel;
	}

	/**
	 * Built from the same two fields equals compares, so equal instances hash alike. A null field
	 * is appended as the text null: advertiser abc with no scheme hashes the string
	 * WallInfoModelImplabcnull.
	 */
	@Override
	public int hashCode() {
		return (this.getClass().getSimpleName() + advertiser_id() + url_scheme()).hashCode();
	}

	/**
	 * Null-safe comparison of advertiser_id and url_scheme only; two instances that differ only in
	 * ad_id, session_id or click_time are equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (!(object instanceof WallInfoModelImpl))
			return false;
		WallInfoModelImpl wallInfoModel = (WallInfoModelImpl) object;
		if (advertiser_id() == null) {
			if (wallInfoModel.advertiser_id() != null)
				return false;
		} else if (!advertiser_id().equals(wallInfoModel.advertiser_id()))
			return false;
		if (url_scheme() == null) {
			if (wallInfoModel.url_scheme() != null)
				return false;
		} else if (!url_scheme().equals(wallInfoModel.url_scheme()))
			return false;
		return true;
	}
}
