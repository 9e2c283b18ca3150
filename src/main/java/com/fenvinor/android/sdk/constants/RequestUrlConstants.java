/*
 * Returns a new Uri.Builder per endpoint with scheme, authority and path set, so callers can add
 * query parameters without touching anyone else's URL. DEV and LOCALHOST come from the
 * appdavis.dev and appdavis.localhost system properties, which are read once when the class
 * initializes, so changing them later has no effect. When DEV is true, requests use plain http to
 * the local host. When it is false, they use https to a separate host per endpoint.
 */
package com.fenvinor.android.sdk.constants;

import android.net.Uri;

public class RequestUrlConstants {
	// システムプロパティ appdavis.localhost で変更できる(既定はエミュレータから見たホスト)
	private static String LOCALHOST = System.getProperty("appdavis.localhost", "10.0.2.2");

	/**
	 * [ローカルでテストをする場合]<br>
	 * trueに。<br><br>
	 * [本番サーバでテストをする場合]<br>
	 * falseに。<br><br>
	 * [本番アプリをリリースする場合]
	 * falseに。
	 */
	private static boolean DEV = Boolean.parseBoolean(System.getProperty("appdavis.dev", "false"));

	public static Uri.Builder ADVSRequestUrlGettingAd(){
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(DEV ? "http" : "https");
		// encodedAuthority takes host and port as written. In dev mode the ports run from 5000 for
		// /ad to 5005 for /appconf, one per endpoint.
		builder.encodedAuthority(DEV ? LOCALHOST + ":5000" : "ad.adsdk-service.example");
		builder.path("/ad");
		return builder;
	}

	public static Uri.Builder ADVSRequestUrlAppImp(){
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(DEV ? "http" : "https");
		builder.encodedAuthority(DEV ? LOCALHOST + ":5001" : "appimp.adsdk-service.example");
		builder.path("/appimp");
		return builder;
	}

	public static Uri.Builder ADVSRequestUrlMeasureImp(){
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(DEV ? "http" : "https");
		builder.encodedAuthority(DEV ? LOCALHOST + ":5002" : "imp.adsdk-service.example");
		builder.path("/imp");
		return builder;
	}

	public static Uri.Builder ADVSRequestUrlClickEvent(){
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(DEV ? "http" : "https");
		builder.encodedAuthority(DEV ? LOCALHOST + ":5003" : "click.adsdk-service.example");
		builder.path("/click");
		return builder;
	}

	public static Uri.Builder ADVSRequestUrlConversion(){
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(DEV ? "http" : "https");
		builder.encodedAuthority(DEV ? LOCALHOST + ":5004" : "conv.adsdk-service.example");
		builder.path("/conv");
		return builder;
	}

	public static Uri.Builder ADVSRequestURLAppConfInfo(){
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(DEV ? "http" : "https");
		builder.encodedAuthority(DEV ? LOCALHOST + ":5005" : "appconf.adsdk-service.example");
		builder.path("/appconf");
		return builder;
	}
}
