/*
 * Holds the app configuration read from a server JSON response: an HTTP timeout, a retry interval,
 * and two nested groups of settings for icon ads and wall ads. parseJson reads the top-level
 * "appconf" object and hands that same object to IconAdConf.parseJson and WallAdConf.parseJson, so
 * all keys sit flat in one object. Every key is required, and a missing one makes the whole parse
 * throw with no partial result. DEFAULT is an instance built only from the field initializers.
 */
package com.fenvinor.android.sdk.model;

import com.fenvinor.android.sdk.constants.ResponseParameterConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfInfoModel
{
	/**
	 * Its values all come from the initializers below. The nested confs are set here because the
	 * field initializers leave them null. Nothing in this class changes it after the static block.
	 */
	public static final AppConfInfoModel DEFAULT;
	static
	{
		DEFAULT = new AppConfInfoModel();
		DEFAULT.iconAdConf = new IconAdConf();
		DEFAULT.wallAdConf = new WallAdConf();
	}

	/**
	 * These initial values matter only for DEFAULT, since parseJson overwrites every field of the
	 * instance it creates.
	 */
	private double httpTimeout = 60;
	private double appconfRetryInterval = 3;
	private IconAdConf iconAdConf = null;
	private WallAdConf wallAdConf = null;

	public double getHttpTimeout()
	{
		return httpTimeout;
	}

	public double getAppconfRetryInterval()
	{
		return appconfRetryInterval;
	}

	public IconAdConf getIconAdConf()
	{
		return iconAdConf;
	}

	public WallAdConf getWallAdConf()
	{
		return wallAdConf;
	}

	/**
	 * Requires a JSON object with an "appconf" object inside. getJSONObject and getDouble throw
	 * JSONException when a key is absent or not convertible, so any gap aborts the parse. Invalid
	 * JSON text also throws, from the JSONObject constructor.
	 */
	public static AppConfInfoModel parseJson(String json) throws JSONException
	{
		final JSONObject appconf = (new JSONObject(json)).getJSONObject(ResponseParameterConstants.APPCONF);

		final AppConfInfoModel conf = new AppConfInfoModel();
		conf.httpTimeout = appconf.getDouble(ResponseParameterConstants.HTTP_TIMEOUT);
		conf.appconfRetryInterval = appconf.getDouble(ResponseParameterConstants.APPCONF_RETRY_INTERVAL);
		// Both nested parsers read from appconf itself, not from sub-objects, so their keys must
		// sit beside http_timeout.
		conf.iconAdConf = IconAdConf.parseJson(appconf);
		conf.wallAdConf = WallAdConf.parseJson(appconf);

		return conf;
	}

	/**
	 * Icon ad layout and refresh settings. Its parseJson is package-private, so parsed instances
	 * come from AppConfInfoModel.parseJson or other code in this package.
	 */
	public static class IconAdConf
	{
		private int maxNum = 6;
		private int refreshMax = 120;
		private int refreshMin = 30;
		private int refreshDefault = 30;
		private double width = 97.5;
		private double height = 97.5;
		private double imgWidth = 65.0;
		private double imgHeight = 65.0;
		/**
		 * Colors hold a plain RGB value, e.g. "ffffff" parses to 0xffffff = 16777215. Opacity is
		 * kept separately in textAlpha and textBgAlpha.
		 */
		private int textColor = 0x000000;
		private double textAlpha = 1;
		private int textBgColor = 0xffffff;
		private double textBgAlpha = 0;
		private boolean textVisible = true;
		private double textFontSize = 10.4;
		private double textWidth = 65.0;
		private double textHeight = 16.9;
		private double textPadding = 5.0;
		private boolean textFontAdjustWidth = true;
		
		public int getMaxNum()
		{
			return maxNum;
		}

		public int getRefreshMax()
		{
			return refreshMax;
		}

		public int getRefreshMin()
		{
			return refreshMin;
		}

		public int getRefreshDefault()
		{
			return refreshDefault;
		}

		public double getWidth()
		{
			return width;
		}

		public double getHeight()
		{
			return height;
		}

		public double getImgWidth()
		{
			return imgWidth;
		}

		public double getImgHeight()
		{
			return imgHeight;
		}

		public int getTextColor()
		{
			return textColor;
		}

		public double getTextAlpha()
		{
			return textAlpha;
		}

		public int getTextBgColor()
		{
			return textBgColor;
		}

		public double getTextBgAlpha()
		{
			return textBgAlpha;
		}

		public boolean isTextVisible()
		{
			return textVisible;
		}

		public double getTextFontSize()
		{
			return textFontSize;
		}

		public double getTextWidth()
		{
			return textWidth;
		}

		public double getTextHeight()
		{
			return textHeight;
		}

		public double getTextPadding()
		{
			return textPadding;
		}

		public boolean isTextFontAdjustWidth()
		{
			return textFontAdjustWidth;
		}

		static IconAdConf parseJson(JSONObject json) throws JSONException
		{
			final IconAdConf conf = new IconAdConf();
			conf.maxNum = json.getInt(ResponseParameterConstants.ICONAD_MAX_NUM);
			conf.refreshMax = json.getInt(ResponseParameterConstants.ICONAD_REFRESH_MAX);
			conf.refreshMin = json.getInt(ResponseParameterConstants.ICONAD_REFRESH_MIN);
			conf.refreshDefault = json.getInt(ResponseParameterConstants.ICONAD_REFRESH_DEFAULT);
			conf.width = json.getDouble(ResponseParameterConstants.ICONAD_WIDTH);
			conf.height = json.getDouble(ResponseParameterConstants.ICONAD_HEIGHT);
			conf.imgWidth = json.getDouble(ResponseParameterConstants.ICONAD_IMG_WIDTH);
			conf.imgHeight = json.getDouble(ResponseParameterConstants.ICONAD_IMG_HEIGHT);
			final String textColor = json.getString(ResponseParameterConstants.ICONAD_TEXT_COLOR);
			// The color arrives as hex text without a prefix and is parsed base 16, e.g. "000000"
			// gives 0. A non-hex string throws NumberFormatException, which is not a JSONException
			// and so passes outside the declared throws clause.
			conf.textColor = Integer.parseInt(textColor, 16);
			conf.textAlpha = json.getDouble(ResponseParameterConstants.ICONAD_TEXT_ALPHA);
			final String textBgColor = json.getString(ResponseParameterConstants.ICONAD_TEXT_BG_COLOR);
			conf.textBgColor = Integer.parseInt(textBgColor, 16);
			conf.textBgAlpha = json.getDouble(ResponseParameterConstants.ICONAD_TEXT_BG_ALPHA);
			// Flags come as integers, and only exactly 1 means true, so 0, 2 or -1 all give false.
			conf.textVisible = (json.getInt(ResponseParameterConstants.ICONAD_TEXT_VISIBLE) == 1);
			conf.textFontSize = json.getDouble(ResponseParameterConstants.ICONAD_TEXT_FONT_SIZE);
			conf.textWidth = json.getDouble(ResponseParameterConstants.ICONAD_TEXT_WIDTH);
			conf.textHeight = json.getDouble(ResponseParameterConstants.ICONAD_TEXT_HEIGHT);
			conf.textPadding = json.getDouble(ResponseParameterConstants.ICONAD_TEXT_PADDING);
			conf.textFontAdjustWidth = (json.getInt(ResponseParameterConstants.ICONAD_TEXT_FONT_ADJUST_WIDTH) == 1);

			return conf;
		}
	}

	public static class WallAdConf
	{
		private String loadingUrl = "";
		private double refresh = 60;

		public String getLoadingUrl()
		{
			return loadingUrl;
		}

		public double getRefresh()
		{
			return refresh;
		}

		/**
		 * Reads the wall ad keys from the same flat appconf object the icon settings came from.
		 */
		static WallAdConf parseJson(JSONObject json) throws JSONException
		{
			final WallAdConf conf = new WallAdConf();
			conf.loadingUrl = json.getString(ResponseParameterConstants.WALLAD_LOADING_URL);
			conf.refresh = json.getDouble(ResponseParameterConstants.WALLAD_REFRESH);
			return conf;
		}
	}
}
