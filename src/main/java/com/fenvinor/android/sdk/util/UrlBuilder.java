/*
 * Builds the request URLs for ad fetches, impressions, clicks, conversions, app impressions and
 * app configuration. Each public method takes a fresh Uri.Builder for its endpoint from
 * RequestUrlConstants and appends the query parameters for that endpoint. It then passes the
 * builder through appendCommonParameters, which adds the audience, media, device, locale and
 * SDK-version fields, and finally builds the string. Uri.Builder percent-encodes each value as it
 * appends it, so callers pass raw text.
 */
package com.fenvinor.android.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.constants.CommonParameterConstants;
import com.fenvinor.android.sdk.constants.RequestParameterConstants;
import com.fenvinor.android.sdk.constants.RequestUrlConstants;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;

import java.util.Iterator;
import java.util.List;

public class UrlBuilder {

	/**
	 * Returns "" for a null or empty list. Otherwise the first element seeds the builder, so the
	 * delimiter appears only between items, e.g. [3, 7, 12] with "," gives "3,7,12".
	 */
	private static String join(List<Integer> s,
		String delimiter) {
		if (s == null || s.isEmpty()) {
			return "";
		}
		Iterator<Integer> iter = s.iterator();
		StringBuilder builder = new StringBuilder(String.valueOf(iter.next()));
		while (iter.hasNext()) {
			builder.append(delimiter).append(String.valueOf(iter.next()));
		}
		return builder.toString();
	}

	/**
	 * Wall, icon and in-stream requests share one endpoint and differ only by AD_TYPE: "0", "2"
	 * and "5" respectively.
	 */
	public static String adWallUrl(Context context) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlGettingAd();
		builder.appendQueryParameter(RequestParameterConstants.AD_TYPE,
			"0");
		return appendCommonParameters(context,
			builder).build().toString();
	}

	/**
	 * number and sequence are always sent, even when zero or negative.
	 */
	public static String adIconUrl(Context context, int number, int sequence) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlGettingAd();
		builder.appendQueryParameter(RequestParameterConstants.AD_TYPE,
			"2");
		builder.appendQueryParameter(RequestParameterConstants.SEQUENCE,
			String.valueOf(sequence));
		builder.appendQueryParameter(RequestParameterConstants.NUMBER,
			String.valueOf(number));
		return appendCommonParameters(context,
			builder).build().toString();
	}

	public static String adInstreamUrl(Context context, String adSpotId, int number,
		List<Integer> positions, int sequence) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlGettingAd();
		builder.appendQueryParameter(RequestParameterConstants.AD_TYPE,
			"5");
		builder.appendQueryParameter(RequestParameterConstants.ADSPOTID,
			adSpotId);
		builder.appendQueryParameter(RequestParameterConstants.SEQUENCE,
			String.valueOf(sequence));
		// A non-positive number leaves NUMBER out of the URL entirely.
		if (number > 0) {
			builder.appendQueryParameter(RequestParameterConstants.NUMBER,
				String.valueOf(number));
		}
		// Only null omits POSITIONS; an empty list still adds the key with an empty value, since
		// join returns "".
		if (positions != null) {
			builder.appendQueryParameter(RequestParameterConstants.POSITIONS,
				UrlBuilder.join(positions,
					","));
		}
		return appendCommonParameters(context,
			builder).build().toString();
	}

	public static String appImpUrl(Context context) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlAppImp();
		return appendCommonParameters(context, builder).build().toString();
	}

	/**
	 * Impression, click and conversion URLs copy fields straight from the ad info model, so their
	 * query order is endpoint fields first, then the common ones.
	 */
	public static String impUrl(Context context, ADVSClickURLInfoModel adInfo) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlMeasureImp();
		builder.appendQueryParameter(RequestParameterConstants.AD_ID, adInfo.ad_id());
		builder.appendQueryParameter(RequestParameterConstants.DAT, adInfo.dat());
		builder.appendQueryParameter(RequestParameterConstants.SESSION_ID, adInfo.session_id());
		return appendCommonParameters(context, builder).build().toString();
	}

	public static String clickUrl(Context context, ADVSClickURLInfoModel adInfo) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlClickEvent();
		builder.appendQueryParameter(RequestParameterConstants.AD_ID, adInfo.ad_id());
		builder.appendQueryParameter(RequestParameterConstants.DAT, adInfo.dat());
		builder.appendQueryParameter(RequestParameterConstants.REDIRECT_URL, adInfo.redirect_url());
		builder.appendQueryParameter(RequestParameterConstants.SESSION_ID, adInfo.session_id());
		builder.appendQueryParameter(RequestParameterConstants.MODE, adInfo.mode());
		return appendCommonParameters(context, builder).build().toString();
	}

	public static String convUrl(Context context, ADVSClickURLInfoModel adInfo) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlConversion();
		builder.appendQueryParameter(RequestParameterConstants.ADVERTISER_ID, adInfo.advertiser_id());
		builder.appendQueryParameter(RequestParameterConstants.SESSION_ID, adInfo.session_id());
		return appendCommonParameters(context, builder).build().toString();
	}

	public static String appconfUrl(Context context) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestURLAppConfInfo();
		return appendCommonParameters(context, builder).build().toString();
	}

	/**
	 * Changes and returns the same builder so callers can chain build(); every URL from this class
	 * ends with these nine parameters in this order.
	 */
	private static Uri.Builder appendCommonParameters(Context context,
		Uri.Builder builder) {
		// Audience values are read from UserSetting on every build, so each URL carries whatever
		// the setting returns at that moment.
		builder.appendQueryParameter(CommonParameterConstants.AUDIENCE_ID,
			UserSetting.audienceId(context));
		builder.appendQueryParameter(CommonParameterConstants.AUDIENCE_TYPE,
			UserSetting.audienceType(context));
		builder.appendQueryParameter(CommonParameterConstants.MEDIA_ID, AppDavis.getMediaId());
		builder.appendQueryParameter(CommonParameterConstants.OS,
			DeviceInfo.osName());
		builder.appendQueryParameter(CommonParameterConstants.OS_VERSION,
			DeviceInfo.osVersion());
		builder.appendQueryParameter(CommonParameterConstants.DEVICE,
			DeviceInfo.deviceName());
		builder.appendQueryParameter(CommonParameterConstants.LANGUAGE,
			DeviceInfo.language());
		builder.appendQueryParameter(CommonParameterConstants.COUNTRY,
			DeviceInfo.country());
		builder.appendQueryParameter(CommonParameterConstants.SDK_VERSION, CommonParameterConstants.SDK_VERSION_CODE);
		return builder;
	}
}
