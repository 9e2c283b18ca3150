package com.fenvinor.android.sdk.model;

import android.net.Uri;

public class WallInfoModelImpl implements ADVSClickURLInfoModel {
	public String redirect_url = null;
	public String dat = null;
	public String session_id = null;
	public String ad_id = null;
	public String advertiser_id = null;
	public String conv_type = null;
	public String url_scheme = null;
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
	public void setAdvertiserId(String advertisingId) {
		this.advertiser_id = advertisingId;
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

	@Override
	public String mode() {
		return "0".equals(conv_type()) ? "beacon" : "";
	}

	public static ADVSClickURLInfoModel parseUrl(Uri uri)  {
		ADVSClickURLInfoModel infoModel = new WallInfoModelImpl();
		if (uri.getQueryParameter("ad_id")!=null) {
			String adId = uri.getQueryParameter("ad_id");
			infoModel.setAdId(adId);
			if (uri.getQueryParameter("advertiser_id")!=null) {
				String advertisingId = uri.getQueryParameter("advertiser_id");
				infoModel.setAdvertiserId(advertisingId);
				if (uri.getQueryParameter("dat")!=null) {
					String data = uri.getQueryParameter("dat");
					infoModel.setDat(data);
					if (uri.getQueryParameter("url_scheme")!=null) {
						String urlScheme = uri.getQueryParameter("url_scheme");
						infoModel.setUrlScheme(urlScheme);
						if (uri.getQueryParameter("conv_type")!=null) {
							String test_flg = uri.getQueryParameter("conv_type");
							infoModel.setConvType(test_flg);
							if (uri.getQueryParameter("redirect_url")!=null) {
								String redirectUrl = uri.getQueryParameter("redirect_url");
								infoModel.setRedirectUrl(redirectUrl);
								if (uri.getQueryParameter("session_id")!=null) {
									String sessionId = uri.getQueryParameter("session_id");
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

	@Override
	public int hashCode() {
		return (this.getClass().getSimpleName() + advertiser_id() + url_scheme()).hashCode();
	}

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
