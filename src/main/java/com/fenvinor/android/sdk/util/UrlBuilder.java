package com.fenvinor.android.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.constants.RequestUrlConstants;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;

import java.util.Iterator;
import java.util.List;

public class UrlBuilder {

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

	public static String adWallUrl(Context context) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlGettingAd();
		builder.appendQueryParameter("ad_type",
			"0");
		return appendCommonParameters(context,
			builder).build().toString();
	}

	public static String adIconUrl(Context context, int number, int sequence) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlGettingAd();
		builder.appendQueryParameter("ad_type",
			"2");
		builder.appendQueryParameter("sequence",
			String.valueOf(sequence));
		builder.appendQueryParameter("number",
			String.valueOf(number));
		return appendCommonParameters(context,
			builder).build().toString();
	}

	public static String adInstreamUrl(Context context, String adSpotId, int number,
		List<Integer> positions, int sequence) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlGettingAd();
		builder.appendQueryParameter("ad_type",
			"5");
		builder.appendQueryParameter("adspot_id",
			adSpotId);
		builder.appendQueryParameter("sequence",
			String.valueOf(sequence));
		if (number > 0) {
			builder.appendQueryParameter("number",
				String.valueOf(number));
		}
		if (positions != null) {
			builder.appendQueryParameter("positions",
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

	public static String impUrl(Context context, ADVSClickURLInfoModel adInfo) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlMeasureImp();
		builder.appendQueryParameter("ad_id", adInfo.ad_id());
		builder.appendQueryParameter("dat", adInfo.dat());
		builder.appendQueryParameter("session_id", adInfo.session_id());
		return appendCommonParameters(context, builder).build().toString();
	}

	public static String clickUrl(Context context, ADVSClickURLInfoModel adInfo) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlClickEvent();
		builder.appendQueryParameter("ad_id", adInfo.ad_id());
		builder.appendQueryParameter("dat", adInfo.dat());
		builder.appendQueryParameter("redirect_url", adInfo.redirect_url());
		builder.appendQueryParameter("session_id", adInfo.session_id());
		builder.appendQueryParameter("mode", adInfo.mode());
		return appendCommonParameters(context, builder).build().toString();
	}

	public static String convUrl(Context context, ADVSClickURLInfoModel adInfo) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestUrlConversion();
		builder.appendQueryParameter("advertiser_id", adInfo.advertiser_id());
		builder.appendQueryParameter("session_id", adInfo.session_id());
		return appendCommonParameters(context, builder).build().toString();
	}

	public static String appconfUrl(Context context) {
		Uri.Builder builder = RequestUrlConstants.ADVSRequestURLAppConfInfo();
		return appendCommonParameters(context, builder).build().toString();
	}

	private static Uri.Builder appendCommonParameters(Context context,
		Uri.Builder builder) {
		builder.appendQueryParameter("audience_id",
			UserSetting.audienceId(context));
		builder.appendQueryParameter("audience_id_type",
			UserSetting.audienceType(context));
		builder.appendQueryParameter("media_id", AppDavis.getMediaId());
		builder.appendQueryParameter("os",
			DeviceInfo.osName());
		builder.appendQueryParameter("os_version",
			DeviceInfo.osVersion());
		builder.appendQueryParameter("device",
			DeviceInfo.deviceName());
		builder.appendQueryParameter("language",
			DeviceInfo.language());
		builder.appendQueryParameter("country",
			DeviceInfo.country());
		builder.appendQueryParameter("sdk_version", "1.0.9");
		return builder;
	}
}
