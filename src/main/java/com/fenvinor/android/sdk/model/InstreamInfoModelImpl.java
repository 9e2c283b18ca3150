package com.fenvinor.android.sdk.model;

import com.fenvinor.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of an instream ad item.
 */
public class InstreamInfoModelImpl implements ADVSClickURLInfoModel, ADVSInstreamInfoModel {
    private String ad_id                    = null;
    private String advertiser_id            = null;
    private String dat                      = null;
    private String url_scheme               = null;
    private String redirect_url             = null;
    private String session_id               = null;
    private String creative_url             = null;
    private String icon_creative_url        = null;
    private String title                    = null;
    private String content                  = null;
    private String conv_type                = null;
    private int    position                 = 0;
    private long   click_time               = 0;
    private int    visualFormatId           = 0;
    private String html                     = null;
    private double width                    = 0.0;
    private double height                   = 0.0;

    @Override
    public String ad_id() {
        return this.ad_id;
    }

    @Override
    public void setAdId(String ad_id) {
        this.ad_id = ad_id;
    }

    @Override
    public String advertiser_id() {
        return this.advertiser_id;
    }

    @Override
    public void setAdvertiserId(String advertiser_id) {
        this.advertiser_id = advertiser_id;
    }

    @Override
    public String dat() {
        return this.dat;
    }

    @Override
    public void setDat(String dat) {
        this.dat = dat;
    }

    @Override
    public String url_scheme() {
        return this.url_scheme;
    }

    @Override
    public void setUrlScheme(String url_scheme) {
        this.url_scheme = url_scheme;
    }

    @Override
    public String redirect_url() {
        return this.redirect_url;
    }

    @Override
    public void setRedirectUrl(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    @Override
    public String session_id() {
        return this.session_id;
    }

    @Override
    public void setSessionId(String session_id) {
        this.session_id = session_id;
    }

    @Override
    public String conv_type() {
        return conv_type;
    }

    @Override
    public void setConvType(String conv_type) {
        this.conv_type = conv_type;
    }

    @Override
    public long click_time() {
        return click_time;
    }

    @Override
    public void setClickTime(long click_time) {
        this.click_time = click_time;
    }

    @Override
    public String creative_url() {
        return this.creative_url;
    }

    public void setCreativeUrl(String creative_url) {
        this.creative_url = creative_url;
    }

    @Override
    public String icon_creative_url() {
        return this.icon_creative_url;
    }

    public void setIconCreativeUrl(String icon_creative_url) {
        this.icon_creative_url = icon_creative_url;
    }

    @Override
    public String title() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String content() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String mode() {
        return "0".equals(this.conv_type()) ? "beacon" : "";
    }

    @Override
    public int position() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int visualFormat() {
        int layoutId = R.layout.appdavis_instream_internal_ad_view_thumbnail_middle;
        switch (this.visualFormatId) {
            case 0:
                layoutId = R.layout.appdavis_instream_internal_ad_view_thumbnail_middle;
                break;
            case 1:
                layoutId = R.layout.appdavis_instream_internal_ad_view_thumbnail_small;
                break;
            case 2:
                layoutId = R.layout.appdavis_instream_internal_ad_view_landscape_photo;
                break;
            case 3:
                layoutId = R.layout.appdavis_instream_internal_ad_view_photo_bottom;
                break;
            case 4:
                layoutId = R.layout.appdavis_instream_internal_ad_view_photo_middle;
                break;
            case 5:
                layoutId = R.layout.appdavis_instream_internal_ad_view_text_only;
                break;
            case 6:
                layoutId = R.layout.appdavis_instream_internal_ad_view_web;
                break;
            default:
                break;
        }

        return layoutId;
    }

    public void setVisualFormatId(int visualFormatId) {
        this.visualFormatId = visualFormatId;
    }

    public String html() {
        return this.html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public double width() {
        return this.width;
    }

    public void setWidth(float width) {
        this.width = (double) width;
    }

    public double height() {
        return this.height;
    }

    public void setHeight(float height) {
        this.height = (double) height;
    }

    public static List<InstreamInfoModelImpl> parseJson(String json) throws JSONException {
        List<InstreamInfoModelImpl> items = new ArrayList<InstreamInfoModelImpl>();

        JSONObject jsonObject = new JSONObject(json);
        JSONArray array = jsonObject.getJSONArray("items");

        int visualFormatId = -1;
        if (jsonObject.has("visual_format")) {
            visualFormatId = jsonObject.getInt("visual_format");
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObj = array.getJSONObject(i);
            InstreamInfoModelImpl item = new InstreamInfoModelImpl();

            if (itemObj.has("ad_id")) item.ad_id = itemObj.getString("ad_id");
            if (itemObj.has("advertiser_id")) item.advertiser_id = itemObj.getString("advertiser_id");
            if (itemObj.has("dat")) item.dat = itemObj.getString("dat");
            if (itemObj.has("url_scheme")) item.url_scheme = itemObj.getString("url_scheme");
            if (itemObj.has("redirect_url")) item.redirect_url = itemObj.getString("redirect_url");
            if (itemObj.has("session_id")) item.session_id = itemObj.getString("session_id");

            if (itemObj.has("creative_url")) item.creative_url = itemObj.getString("creative_url");
            if (itemObj.has("icon_creative_url")) item.icon_creative_url = itemObj.getString("icon_creative_url");
            if (itemObj.has("title")) item.title = itemObj.getString("title");
            if (itemObj.has("description")) item.content = itemObj.getString("description");
            if (itemObj.has("conv_type")) item.conv_type = itemObj.getString("conv_type");
            if (itemObj.has("position")) item.position = itemObj.getInt("position");

            if (itemObj.has("html")) item.html = itemObj.getString("html");
            if (itemObj.has("width")) item.width = itemObj.getDouble("width");
            if (itemObj.has("height")) item.height = itemObj.getDouble("height");

            if (-1 < visualFormatId) {
                item.setVisualFormatId(visualFormatId);
            }

            items.add(item);
        }

        return items;
    }

    @Override
    public int hashCode() {
        String seed = new StringBuilder(getClass().getSimpleName())
                .append(advertiser_id())
                .append(url_scheme()).toString();

        return seed.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean rtnVal = true;

        if (this == o) {
            return rtnVal;
        }

        if (!(o instanceof InstreamInfoModelImpl)) {
            rtnVal = false;
        } else {
            InstreamInfoModelImpl info = (InstreamInfoModelImpl) o;
            if (this.advertiser_id() == null) {
                if (info.advertiser_id() != null) {
                    rtnVal = false;
                }
            } else if (!this.advertiser_id().equals(info.advertiser_id())) {
                rtnVal = false;
            }

            if (this.url_scheme() == null) {
                if (info.url_scheme() != null) {
                    rtnVal = false;
                }
            } else if (!this.url_scheme().equals(info.url_scheme())) {
                rtnVal = false;
            }
        }

        return rtnVal;
    }
}
