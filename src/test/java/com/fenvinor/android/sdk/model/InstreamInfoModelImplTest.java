/*
 * Checks InstreamInfoModelImpl.parseJson, its visual-format-to-layout mapping and its equality
 * rule, running under Robolectric with a PowerMock rule. Each test builds JSON from the fixture
 * fields. fixtureItem, fixtureItem1 and fixtureItem2 make single ad objects, and fixtureJson wraps
 * a list of them in an items array with an optional top-level visual_format. The verify helpers
 * then compare the parsed models field by field against the same fixture values, so changing a
 * fixture field means changing the matching assertion too.
 */
package com.fenvinor.android.sdk.model;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

import com.fenvinor.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * PowerMockIgnore keeps the Robolectric, Android and org.json packages out of the class loading
 * that the PowerMock rule below applies to the test.
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*", "org.json.*"})
public class InstreamInfoModelImplTest {
    private String ad_id = "100";
    private String advertiser_id = "abc";
    private String dat = "def";
    private String url_scheme = "testapp:";
    // The value is asserted back verbatim, so parseJson must return redirect_url without decoding
    // it. The trailing session_id text is part of this one string, not a separate field.
    private String redirect_url = "https%3A%2F%2Fstore.example%2Fapp%2Fsample-app%2Fid100000000%3Fmt%3D8%26uo%3D4&session_id=abcdefg1234567";
    private String session_id = "ghi";
    private String creative_url = "https%3A%2F%2Fimages%2Eexample%2Ficons%2F1000000000%2Fsample%2Epng";
    private String icon_creative_url = "https%3A%2F%2Fimages%2Eexample%2Ficons%2F1000000000%2Fsample%2Epng";
    private String title = "testapp";
    private String content = "description";
    // Every fixture item uses this conv_type; mode is checked only in the test that removes the
    // key.
    private String conv_type = "1";
    private int position = 3;

    private String html = "<html></html>";
    private double width = 300;
    private double height = 150;

    // Values sent as the top-level visual_format; each maps to the layout on the matching line
    // below, for example 6 gives the web view layout.
    private int visualFormatIdForThumnailMiddle = 0;
    private int visualFormatIdForThumnailSmall = 1;
    private int visualFormatIdForLandscapePhoto = 2;
    private int visualFormatIdForPhotoBottom = 3;
    private int visualFormatIdForPhotoMiddle = 4;
    private int visualFormatIdForTextOnly = 5;
    private int visualFormatIdForWebView = 6;

    private int layoutIdForThumnailMiddle = R.layout.appdavis_instream_internal_ad_view_thumbnail_middle;
    private int layoutIdForThumnailSmall = R.layout.appdavis_instream_internal_ad_view_thumbnail_small;
    private int layoutIdForLandscapePhoto = R.layout.appdavis_instream_internal_ad_view_landscape_photo;
    private int layoutIdForPhotoBottom = R.layout.appdavis_instream_internal_ad_view_photo_bottom;
    private int layoutIdForPhotoMiddle = R.layout.appdavis_instream_internal_ad_view_photo_middle;
    private int layoutIdForTextOnly = R.layout.appdavis_instream_internal_ad_view_text_only;
    private int layoutIdForWebView = R.layout.appdavis_instream_internal_ad_view_web;

    @Rule
    public PowerMockRule rule = new PowerMockRule();

    // Routes Robolectric's log output to standard output so logging from the parser shows in the
    // test run.
    @Before
    public void setup() {
        ShadowLog.stream = System.out;
    }

    @After
    public void teardown() {
    }

    // Each of these tests removes one key from a single item and asserts that parseJson still
    // returns exactly one model without throwing.
    @Test
    public void testParseJsonWithoutAdId() {
        verifyFailWhenParseJsonWithout("ad_id");
    }

    @Test
    public void testParseJsonWithoutAdvertisingId() {
        verifyFailWhenParseJsonWithout("advertiser_id");
    }

    @Test
    public void testParseJsonWithoutData() {
        verifyFailWhenParseJsonWithout("dat");
    }

    @Test
    public void testParseJsonWithoutUrlScheme() {
        verifyFailWhenParseJsonWithout("url_scheme");
    }

    @Test
    public void testParseJsonWithoutRedirectUrl() {
        verifyFailWhenParseJsonWithout("redirect_url");
    }

    @Test
    public void testParseJsonWithoutCreativeUrl() {
        verifyFailWhenParseJsonWithout("creative_url");
    }

    @Test
    public void testParseJsonWithoutIconCreativeUrl() {
        verifyFailWhenParseJsonWithout("icon_creative_url");
    }

    @Test
    public void testParseJsonWithoutTitle() {
        verifyFailWhenParseJsonWithout("title");
    }

    @Test
    public void testParseJsonWithoutContent() {
        verifyFailWhenParseJsonWithout("description");
    }

    @Test
    public void testParseJsonWithoutPosition() {
        verifyFailWhenParseJsonWithout("position");
    }

    @Test
    public void testParseJsonWithoutHtml() {
        verifyFailWhenParseJsonWithout("html");
    }

    @Test
    public void testParseJsonWithoutWidth() {
        verifyFailWhenParseJsonWithout("width");
    }

    @Test
    public void testParseJsonWithoutHeight() {
        verifyFailWhenParseJsonWithout("height");
    }

    // Beyond the shared check, an item with no conv_type must report mode as the empty string.
    @Test
    public void testParseJsonWithoutConvType() throws JSONException {
        verifyFailWhenParseJsonWithout("conv_type");
        JSONObject item = fixtureItem();
        item.remove("conv_type");
        List<JSONObject> itemList = new ArrayList<JSONObject>();
        itemList.add(item);
        assertThat(InstreamInfoModelImpl.parseJson(fixtureJson(itemList, false, 0)).get(0).mode(), is(""));
    }

    @Test
    public void testParseJsonWithoutSessionId() {
        verifyFailWhenParseJsonWithout("session_id");
    }

    // With no visual_format key, both models still report the thumbnail middle layout, the same
    // one that id 0 maps to.
    @Test
    public void testParseJsonWithoutVisualFormat() {
        List<JSONObject> itemList = new ArrayList<JSONObject>();
        itemList.add(fixtureItem());
        itemList.add(fixtureItem1());
        String json = fixtureJson(itemList, true, visualFormatIdForThumnailMiddle);
        try {
            List<? extends ADVSClickURLInfoModel> infoModels = InstreamInfoModelImpl.parseJson(json);
            assertThat(infoModels.size(), is(2));
            verifyValidInfoModel((InstreamInfoModelImpl) infoModels.get(0));
            verifyValidInfoModel1((InstreamInfoModelImpl) infoModels.get(1));
        } catch (JSONException e) {
            fail();
        }
    }

    // Two items must come back as two models in input order: index 0 from fixtureItem with ad_id
    // 100, and index 1 from fixtureItem1 with ad_id 200.
    @Test
    public void testParseJson() {
        List<JSONObject> itemList = new ArrayList<JSONObject>();
        itemList.add(fixtureItem());
        itemList.add(fixtureItem1());
        String json = fixtureJson(itemList, false, visualFormatIdForThumnailMiddle);
        try {
            List<? extends ADVSClickURLInfoModel> infoModels = InstreamInfoModelImpl.parseJson(json);
            assertThat(infoModels.size(), is(2));
            verifyValidInfoModel((InstreamInfoModelImpl) infoModels.get(0));
            verifyValidInfoModel1((InstreamInfoModelImpl) infoModels.get(1));
        } catch (JSONException e) {
            fail();
        }
    }

    // Visual format 6, with the html, width and height keys present, must yield a model that
    // exposes those three values and the web view layout.
    @Test
    public void testParseJsonForWebView() {
        List<JSONObject> itemList = new ArrayList<JSONObject>();
        itemList.add(fixtureItem2());
        String json = fixtureJson(itemList, false, visualFormatIdForWebView);
        try {
            List<? extends ADVSClickURLInfoModel> infoModels = InstreamInfoModelImpl.parseJson(json);
            assertThat(infoModels.size(), is(1));
            verifyValidInfoModel2((InstreamInfoModelImpl) infoModels.get(0));
        } catch (JSONException e) {
            fail();
        }
    }

    // Equality follows advertiser id and URL scheme only. Changing either one breaks it, while a
    // click time of 2000 against 1000 still compares equal.
    @Test
    public void testEquals() {
        InstreamInfoModelImpl baseInfo = createInstreamInfoModel("aaa", "bbb", 1000);
        InstreamInfoModelImpl sameInfo = createInstreamInfoModel("aaa", "bbb", 1000);
        InstreamInfoModelImpl differentAdvIdInfo = createInstreamInfoModel("ccc", "bbb", 1000);
        InstreamInfoModelImpl differentUrlSchemeInfo = createInstreamInfoModel("aaa", "ddd", 1000);
        InstreamInfoModelImpl differentClickTimeInfo = createInstreamInfoModel("aaa", "bbb", 2000);

        assertThat(baseInfo, equalTo(baseInfo));
        assertThat(sameInfo, equalTo(baseInfo));
        assertThat(differentAdvIdInfo, not(equalTo(baseInfo)));
        assertThat(differentUrlSchemeInfo, not(equalTo(baseInfo)));
        assertThat(differentClickTimeInfo, equalTo(baseInfo));
    }

    // Each of these checks one visual format id against its expected layout resource through
    // verifyValidVisualFormat.
    @Test
    public void testVisualFormatForThumnailMiddle() {
        verifyValidVisualFormat(visualFormatIdForThumnailMiddle, layoutIdForThumnailMiddle);
    }

    @Test
    public void testVisualFormatForThumnailSmall() {
        verifyValidVisualFormat(visualFormatIdForThumnailSmall, layoutIdForThumnailSmall);
    }

    @Test
    public void testVisualFormatForLandscapePhoto() {
        verifyValidVisualFormat(visualFormatIdForLandscapePhoto, layoutIdForLandscapePhoto);
    }

    @Test
    public void testVisualFormatForPhotoBottom() {
        verifyValidVisualFormat(visualFormatIdForPhotoBottom, layoutIdForPhotoBottom);
    }

    @Test
    public void testVisualFormatForPhotoMiddle() {
        verifyValidVisualFormat(visualFormatIdForPhotoMiddle, layoutIdForPhotoMiddle);
    }

    @Test
    public void testVisualFormatForTextOnly() {
        verifyValidVisualFormat(visualFormatIdForTextOnly, layoutIdForTextOnly);
    }

    @Test
    public void testVisualFormatForWebView() {
        verifyValidVisualFormat(visualFormatIdForWebView, layoutIdForWebView);
    }


    // Builds the request body as an object holding items and, unless excludedVisualFormatId is
    // true, visual_format. If a put throws, the trace is printed and the partly built object is
    // still returned, so the test receives incomplete JSON rather than an exception.
    private String fixtureJson(List<JSONObject> itemList, Boolean excludedVisualFormatId, int visualFormatId) {
        JSONArray items = new JSONArray();
        for (JSONObject item:itemList) {
            items.put(item);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("items", items);
            if (!excludedVisualFormatId) {
                json.put("visual_format", visualFormatId);
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // The base item that verifyValidInfoModel expects exactly; the key description carries the
    // content value.
    private JSONObject fixtureItem() {
        JSONObject item = new JSONObject();
        try {
            item.put("ad_id", ad_id);
            item.put("advertiser_id", advertiser_id);
            item.put("dat", dat);
            item.put("url_scheme", url_scheme);
            item.put("redirect_url", redirect_url);
            item.put("session_id", session_id);
            item.put("creative_url", creative_url);
            item.put("icon_creative_url", icon_creative_url);
            item.put("title", title);
            item.put("description", content);
            item.put("position", position);
            item.put("conv_type", conv_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    // Same as fixtureItem except ad_id 200 and advertiser_id xyz, so the two parsed models can be
    // told apart by position.
    private JSONObject fixtureItem1() {
        JSONObject item = new JSONObject();
        try {
            item.put("ad_id", "200");
            item.put("advertiser_id", "xyz");
            item.put("dat", dat);
            item.put("url_scheme", url_scheme);
            item.put("redirect_url", redirect_url);
            item.put("session_id", session_id);
            item.put("creative_url", creative_url);
            item.put("icon_creative_url", icon_creative_url);
            item.put("title", title);
            item.put("description", content);
            item.put("position", position);
            item.put("conv_type", conv_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    // Adds the web view keys on top of the base values. width and height go in as doubles and are
    // asserted back as 300.0 and 150.0.
    private JSONObject fixtureItem2() {
        JSONObject item = new JSONObject();
        try {
            item.put("ad_id", "300");
            item.put("advertiser_id", "abc");
            item.put("dat", dat);
            item.put("url_scheme", url_scheme);
            item.put("redirect_url", redirect_url);
            item.put("session_id", session_id);
            item.put("creative_url", creative_url);
            item.put("icon_creative_url", icon_creative_url);
            item.put("title", title);
            item.put("description", content);
            item.put("position", position);
            item.put("conv_type", conv_type);

            item.put("html", html);
            item.put("width", width);
            item.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    // Also asserts the thumbnail middle layout, so it fits only JSON built with visual format 0 or
    // with none.
    private void verifyValidInfoModel(InstreamInfoModelImpl infoModel) {
        assertThat(infoModel.ad_id(), is(ad_id));
        assertThat(infoModel.advertiser_id(), is(advertiser_id));
        assertThat(infoModel.dat(), is(dat));
        assertThat(infoModel.url_scheme(), is(url_scheme));
        assertThat(infoModel.redirect_url(), is(redirect_url));
        assertThat(infoModel.session_id(), is(session_id));
        assertThat(infoModel.creative_url(), is(creative_url));
        assertThat(infoModel.icon_creative_url(), is(icon_creative_url));
        assertThat(infoModel.title(), is(title));
        assertThat(infoModel.content(), is(content));
        assertThat(infoModel.position(), is(position));
        assertThat(infoModel.visualFormat(), is(layoutIdForThumnailMiddle));
        assertThat(infoModel.conv_type(), is(conv_type));
    }

    private void verifyValidInfoModel1(InstreamInfoModelImpl infoModel) {
        assertThat(infoModel.ad_id(), is("200"));
        assertThat(infoModel.advertiser_id(), is("xyz"));
        assertThat(infoModel.dat(), is(dat));
        assertThat(infoModel.url_scheme(), is(url_scheme));
        assertThat(infoModel.redirect_url(), is(redirect_url));
        assertThat(infoModel.session_id(), is(session_id));
        assertThat(infoModel.creative_url(), is(creative_url));
        assertThat(infoModel.icon_creative_url(), is(icon_creative_url));
        assertThat(infoModel.title(), is(title));
        assertThat(infoModel.content(), is(content));
        assertThat(infoModel.position(), is(position));
        assertThat(infoModel.visualFormat(), is(layoutIdForThumnailMiddle));
        assertThat(infoModel.conv_type(), is(conv_type));
    }

    // Expects the web view layout, so the input must carry visual format 6.
    private void verifyValidInfoModel2(InstreamInfoModelImpl infoModel) {
        assertThat(infoModel.ad_id(), is("300"));
        assertThat(infoModel.advertiser_id(), is("abc"));
        assertThat(infoModel.dat(), is(dat));
        assertThat(infoModel.url_scheme(), is(url_scheme));
        assertThat(infoModel.redirect_url(), is(redirect_url));
        assertThat(infoModel.session_id(), is(session_id));
        assertThat(infoModel.creative_url(), is(creative_url));
        assertThat(infoModel.icon_creative_url(), is(icon_creative_url));
        assertThat(infoModel.title(), is(title));
        assertThat(infoModel.content(), is(content));
        assertThat(infoModel.position(), is(position));
        assertThat(infoModel.visualFormat(), is(layoutIdForWebView));
        assertThat(infoModel.conv_type(), is(conv_type));
        assertThat(infoModel.html(), is(html));
        assertThat(infoModel.width(), is(width));
        assertThat(infoModel.height(), is(height));
    }

    // Asserts that JSON missing the named key still parses to one model with no JSONException.
    // visual_format sits at the top level rather than inside the item, so that key is dropped by
    // passing true to fixtureJson instead of being removed from the item.
    private void verifyFailWhenParseJsonWithout(String item) {
        List<JSONObject> itemList = new ArrayList<JSONObject>();
        JSONObject item1 = fixtureItem();
        String json;

        if (item.equals("visual_format")) {
            itemList.add(item1);
            json = fixtureJson(itemList, true, visualFormatIdForThumnailMiddle);
        } else {
            item1.remove(item);
            itemList.add(item1);
            json = fixtureJson(itemList, false, visualFormatIdForThumnailMiddle);
        }

        try {
            List<? extends ADVSClickURLInfoModel> infoModels = InstreamInfoModelImpl.parseJson(json);
            assertThat(infoModels.size(), is(1));
        } catch (JSONException e) {
            fail();
        }
    }

    // Sets only the three fields that testEquals varies; all others keep their defaults.
    private InstreamInfoModelImpl createInstreamInfoModel(String adv, String url, long time) {
        InstreamInfoModelImpl info = new InstreamInfoModelImpl();
        info.setAdvertiserId(adv);
        info.setUrlScheme(url);
        info.setClickTime(time);
        return info;
    }

    // Parses one base item under the given visual format id and checks the first model's
    // visualFormat against the layout resource; for example, id 2 must give the landscape photo
    // layout.
    private void verifyValidVisualFormat(int visualFormatId, int layoutId) {
        List<JSONObject> itemList = new ArrayList<JSONObject>();
        itemList.add(fixtureItem());
        String json = fixtureJson(itemList, false, visualFormatId);
        try {
            InstreamInfoModelImpl infoModel = (InstreamInfoModelImpl) InstreamInfoModelImpl.parseJson(json).get(0);
            assertThat(infoModel.visualFormat(), is(layoutId));
        } catch (JSONException e) {
            fail();
        }
    }
}
