/*
 * Models one instream ad item and builds a list of them from an ad-response JSON string. parseJson
 * reads the "items" array into fresh instances, copying each optional key straight into its field
 * and applying the top-level visual format to every item. Callers then read values through the
 * getters of the two implemented interfaces, and visualFormat maps the stored format index to an
 * Android layout resource. Equality and hashing depend only on the advertiser id and URL scheme,
 * so items that differ in other fields still count as the same ad.
 */
package com.fenvinor.android.sdk.model;

import com.fenvinor.android.sdk.R;
import com.fenvinor.android.sdk.constants.RequestParameterConstants;
import com.fenvinor.android.sdk.constants.ResponseParameterConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of an instream ad item.
 */
public class InstreamInfoModelImpl implements ADVSClickURLInfoModel, ADVSInstreamInfoModel {
    /**
     * Every field starts as null or zero, and parseJson leaves it that way when the matching key
     * is missing from an item.
     */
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
    /**
     * Only setClickTime writes this field: parseJson never reads a click time, and equals and
     * hashCode ignore it.
     */
    private long   click_time               = 0;
    /**
     * Index into the layout switch in visualFormat. It stays 0, which is the middle-thumbnail
     * layout, unless the response carries a non-negative visual format.
     */
    private int    visualFormatId           = 0;
    private String html                     = null;
    /**
     * Held as double. The float setters widen their argument when storing it, while parseJson
     * stores the JSON double directly.
     */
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
        // The constant sits on the left, so a null conv_type gives "" and not an exception. Only
        // the app conversion type produces the beacon mode.
        return ResponseParameterConstants.CONV_TYPE_APP.equals(this.conv_type()) ? RequestParameterConstants.MODE_BEACON : "";
    }

    @Override
    public int position() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int visualFormat() {
        // Preset to the same layout as case 0, so any index outside 0 to 6 also falls back to it.
        // For example, 5 gives text_only and 9 gives thumbnail_middle.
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
        this.width = width;
    }

    public double height() {
        return this.height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Throws JSONException when the string is not a JSON object or has no "items" array. It also
     * throws when a present key holds a value of the wrong type, for example a non-numeric
     * position. A failure aborts the whole call, so no partial list is returned. An empty "items"
     * array gives an empty list.
     */
    public static List<InstreamInfoModelImpl> parseJson(String json) throws JSONException {
        List<InstreamInfoModelImpl> items = new ArrayList<InstreamInfoModelImpl>();

        JSONObject jsonObject = new JSONObject(json);
        JSONArray array = jsonObject.getJSONArray("items");

        // -1 marks "no visual format in the response". The check below then skips the setter and
        // leaves the field at its default 0.
        int visualFormatId = -1;
        if (jsonObject.has(ResponseParameterConstants.VISUAL_FORMAT)) {
            visualFormatId = jsonObject.getInt(ResponseParameterConstants.VISUAL_FORMAT);
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObj = array.getJSONObject(i);
            InstreamInfoModelImpl item = new InstreamInfoModelImpl();

            // Each key is optional: has() guards every read, so a missing key leaves the default
            // in place and does not throw.
            if (itemObj.has(ResponseParameterConstants.AD_ID)) item.ad_id = itemObj.getString(ResponseParameterConstants.AD_ID);
            if (itemObj.has(ResponseParameterConstants.ADVERTISER_ID)) item.advertiser_id = itemObj.getString(ResponseParameterConstants.ADVERTISER_ID);
            if (itemObj.has(ResponseParameterConstants.DAT)) item.dat = itemObj.getString(ResponseParameterConstants.DAT);
            if (itemObj.has(ResponseParameterConstants.URL_SCHEME)) item.url_scheme = itemObj.getString(ResponseParameterConstants.URL_SCHEME);
            if (itemObj.has(ResponseParameterConstants.REDIRECT_URL)) item.redirect_url = itemObj.getString(ResponseParameterConstants.REDIRECT_URL);
            if (itemObj.has(ResponseParameterConstants.SESSION_ID)) item.session_id = itemObj.getString(ResponseParameterConstants.SESSION_ID);

            if (itemObj.has(ResponseParameterConstants.CREATIVE_URL)) item.creative_url = itemObj.getString(ResponseParameterConstants.CREATIVE_URL);
            if (itemObj.has(ResponseParameterConstants.ICON_CREATIVE_URL)) item.icon_creative_url = itemObj.getString(ResponseParameterConstants.ICON_CREATIVE_URL);
            if (itemObj.has(ResponseParameterConstants.TITLE)) item.title = itemObj.getString(ResponseParameterConstants.TITLE);
            if (itemObj.has(ResponseParameterConstants.CONTENT)) item.content = itemObj.getString(ResponseParameterConstants.CONTENT);
            if (itemObj.has(ResponseParameterConstants.CONV_TYPE)) item.conv_type = itemObj.getString(ResponseParameterConstants.CONV_TYPE);
            if (itemObj.has(ResponseParameterConstants.POSITION)) item.position = itemObj.getInt(ResponseParameterConstants.POSITION);

            if (itemObj.has(ResponseParameterConstants.HTML)) item.html = itemObj.getString(ResponseParameterConstants.HTML);
            if (itemObj.has(ResponseParameterConstants.WIDTH)) item.width = itemObj.getDouble(ResponseParameterConstants.WIDTH);
            if (itemObj.has(ResponseParameterConstants.HEIGHT)) item.height = itemObj.getDouble(ResponseParameterConstants.HEIGHT);

            // The visual format comes from the response root, not from the item, so every item in
            // one response gets the same layout.
            if (-1 < visualFormatId) {
                item.setVisualFormatId(visualFormatId);
            }

            items.add(item);
        }

        return items;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal objects hash alike. A null
        // field appends as the text "null". For example, advertiser "abc" and scheme "testapp:"
        // give the seed "InstreamInfoModelImplabctestapp:".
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

        // instanceof also accepts subclasses, and the flag style runs both field checks before
        // returning.
        if (!(o instanceof InstreamInfoModelImpl)) {
            rtnVal = false;
        } else {
            InstreamInfoModelImpl info = (InstreamInfoModelImpl) o;
            // Two null values count as equal, while null against non-null does not. The URL scheme
            // check below follows the same rule.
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
