/*
 * Holds query parameter names for ad, session, spot, position and conversion data in outgoing
 * requests, along with a few fixed values for them.
 */
package com.fenvinor.android.sdk.constants;

public class RequestParameterConstants {

	public static final String MODE = "mode";
	/**
	 * A value for the MODE parameter, not a parameter name.
	 */
	public static final String MODE_BEACON = "beacon";

	public static final String AD_TYPE = "ad_type";
	public static final String SESSION_ID = "session_id";

	public static final String SEQUENCE = "sequence";
	public static final String AD_ID = "ad_id";
	public static final String ADVERTISER_ID = "advertiser_id";

	public static final String ADSPOTID = "adspot_id";
	public static final String POSITIONS = "positions";
	public static final String NUMBER = "number";

	public static final String DAT = "dat";
	/**
	 * Values, not names; they are the same strings as the conv type values in
	 * ResponseParameterConstants.
	 */
	public static final String CONV_TYPE_APP = "0";
	public static final String CONV_TYPE_WEB = "1";

	public static final String REDIRECT_URL = "redirect_url";
}
