/*
 * Holds the query parameter names for audience, SDK, device, locale and media fields, plus
 * SDK_VERSION_CODE, which is a version value rather than a parameter name.
 */
package com.fenvinor.android.sdk.constants;

public class CommonParameterConstants {
	public static final String SDK_VERSION_CODE = "1.0.9";

	public static final String AUDIENCE_TYPE = "audience_id_type";
	public static final String AUDIENCE_ID = "audience_id";

	public static final String SDK_VERSION = "sdk_version";

	public static final String OS = "os";
	public static final String OS_VERSION = "os_version";
	public static final String DEVICE = "device";
	public static final String COUNTRY = "country";
	public static final String LANGUAGE = "language";

	public static final String MEDIA_ID = "media_id";
}
