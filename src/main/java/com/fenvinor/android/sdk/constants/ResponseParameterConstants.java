/*
 * Holds the JSON keys read from server responses. These cover per-ad fields such as ids, texts,
 * creative URLs and conversion data, and app configuration keys for retry interval, HTTP timeout,
 * wall ad settings, and icon ad layout, refresh and text styling. A few constants hold a value to
 * compare against rather than a key.
 */
package com.fenvinor.android.sdk.constants;

public class ResponseParameterConstants {
	/**
	 * The id, dat and redirect keys use the same strings as the like-named constants in
	 * RequestParameterConstants.
	 */
	public static final String ADVERTISER_ID = "advertiser_id";
	public static final String SESSION_ID = "session_id";
	public static final String AD_ID = "ad_id";
	public static final String TITLE = "title";
	/**
	 * The constant is named CONTENT but reads the description key.
	 */
	public static final String CONTENT = "description";
	public static final String POSITION = "position";
	public static final String ICON_CREATIVE_URL = "icon_creative_url";
	public static final String CREATIVE_URL = "creative_url";
	public static final String URL_SCHEME = "url_scheme";
	public static final String CLICK_TIME = "clicktime";
	public static final String REDIRECT_URL = "redirect_url";
	public static final String BOOL_INSTALLED= "bool_installed";
	/**
	 * The instream test data carries this key at the top level, beside the items array, not inside
	 * each ad.
	 */
	public static final String VISUAL_FORMAT = "visual_format";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String HTML = "html";
	public static final String CONV_TYPE = "conv_type";
	public static final String DAT = "dat";

	/**
	 * Values for the conv_type field rather than keys, matching the ones in
	 * RequestParameterConstants.
	 */
	public static final String CONV_TYPE_APP = "0";
	public static final String CONV_TYPE_WEB = "1";

	public static final String APPCONF = "appconf";

	public static final String APPCONF_RETRY_INTERVAL = "appconf_retry_interval";

	public static final String HTTP_TIMEOUT = "http_timeout";

	public static final String WALLAD_LOADING_URL = "wallad_loading_url";
	public static final String WALLAD_REFRESH = "wallad_refresh";

	public static final String ICONAD_WIDTH = "iconad_width";
	public static final String ICONAD_HEIGHT = "iconad_height";
	public static final String ICONAD_IMG_WIDTH = "iconad_img_width";
	public static final String ICONAD_IMG_HEIGHT = "iconad_imp_height";
	public static final String ICONAD_REFRESH_DEFAULT = "iconad_refresh_default";
	public static final String ICONAD_REFRESH_MIN = "iconad_refresh_min";
	public static final String ICONAD_REFRESH_MAX = "iconad_refresh_max";

	public static final String ICONAD_TEXT_ALPHA = "iconad_text_alpha";
	public static final String ICONAD_TEXT_VISIBLE = "iconad_text_visible";
	public static final String ICONAD_TEXT_COLOR = "iconad_text_color";
	public static final String ICONAD_TEXT_BG_COLOR = "iconad_text_bg_color";
	public static final String ICONAD_TEXT_BG_ALPHA = "iconad_text_bg_alpha";
	public static final String ICONAD_TEXT_FONT_SIZE = "iconad_text_font_size";
	public static final String ICONAD_TEXT_FONT_ADJUST_WIDTH = "iconad_text_font_ajust_width";
	public static final String ICONAD_TEXT_HEIGHT = "iconad_text_height";
	public static final String ICONAD_TEXT_WIDTH = "iconad_text_width";
	public static final String ICONAD_TEXT_PADDING = "iconad_text_padding";
	public static final String ICONAD_MAX_NUM = "iconad_max_num";
}
