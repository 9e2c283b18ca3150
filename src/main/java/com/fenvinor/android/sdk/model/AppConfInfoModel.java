package com.fenvinor.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfInfoModel
{
	public static final AppConfInfoModel DEFAULT;
	static
	{
		DEFAULT = new AppConfInfoModel();
		DEFAULT.iconAdConf = new IconAdConf();
		DEFAULT.wallAdConf = new WallAdConf();
	}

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

	public static AppConfInfoModel parseJson(String json) throws JSONException
	{
		final JSONObject appconf = (new JSONObject(json)).getJSONObject("appconf");

		final AppConfInfoModel conf = new AppConfInfoModel();
		conf.httpTimeout = appconf.getDouble("http_timeout");
		conf.appconfRetryInterval = appconf.getDouble("appconf_retry_interval");
		conf.iconAdConf = IconAdConf.parseJson(appconf);
		conf.wallAdConf = WallAdConf.parseJson(appconf);

		return conf;
	}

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
			conf.maxNum = json.getInt("iconad_max_num");
			conf.refreshMax = json.getInt("iconad_refresh_max");
			conf.refreshMin = json.getInt("iconad_refresh_min");
			conf.refreshDefault = json.getInt("iconad_refresh_default");
			conf.width = json.getDouble("iconad_width");
			conf.height = json.getDouble("iconad_height");
			conf.imgWidth = json.getDouble("iconad_img_width");
			conf.imgHeight = json.getDouble("iconad_imp_height");
			final String textColor = json.getString("iconad_text_color");
			conf.textColor = Integer.parseInt(textColor, 16);
			conf.textAlpha = json.getDouble("iconad_text_alpha");
			final String textBgColor = json.getString("iconad_text_bg_color");
			conf.textBgColor = Integer.parseInt(textBgColor, 16);
			conf.textBgAlpha = json.getDouble("iconad_text_bg_alpha");
			conf.textVisible = (json.getInt("iconad_text_visible") == 1);
			conf.textFontSize = json.getDouble("iconad_text_font_size");
			conf.textWidth = json.getDouble("iconad_text_width");
			conf.textHeight = json.getDouble("iconad_text_height");
			conf.textPadding = json.getDouble("iconad_text_padding");
			conf.textFontAdjustWidth = (json.getInt("iconad_text_font_ajust_width") == 1);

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

		static WallAdConf parseJson(JSONObject json) throws JSONException
		{
			final WallAdConf conf = new WallAdConf();
			conf.loadingUrl = json.getString("wallad_loading_url");
			conf.refresh = json.getDouble("wallad_refresh");
			return conf;
		}
	}
}
