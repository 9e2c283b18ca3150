/*
 * Tests IconInfoModelImpl JSON parsing and equality under Robolectric with a PowerMock rule,
 * routing Android log output to stdout. Fixture helpers build item objects from the field values
 * below, wrap them in an {"items": [...]} string and pass that to IconInfoModelImpl.parseJson.
 * Removing any one of nine keys must yield an empty list rather than a JSONException. A full
 * two-item payload must yield two models whose fields match the fixtures. The equality test
 * expects only advertiser id and URL scheme to matter, not click time.
 */
package com.fenvinor.android.sdk.model;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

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
 * {@link IconInfoModelImpl} test classes.
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*", "org.json.*"})
public class IconInfoModelImplTest {

    // Shared fixture values. fixtureItem uses all of them, and both verify helpers compare against
    // them.
    private String ad_id = "100";
    private String advertiser_id = "abc";
    private String dat = "def";
    private String url_scheme = "testapp:";
    // Kept exactly as written. The assertions compare the parsed value with this literal, so
    // parsing must not alter it.
    private String redirect_url = "https%3A%2F%2Fitunes.apple.com%2Fjp%2Fapp%2Fdiaorisuta-by-gree-guri%2Fid465588102%3Fmt%3D8%26uo%3D4&session_id=abcdefg1234567";
    private String session_id = "ghi";
    private String creative_url = "https%3A%2F%2Fimages%2Eexample%2Fprofile%5Fimages%2F1000000000%2Fsample%2Eicon%2Epng";
    private String title = "testapp";
    private String conv_type = "1";

    @Rule
    public PowerMockRule rule = new PowerMockRule();

    @Before
    public void setup() {
        // Sends Robolectric's shadowed android.util.Log output to the console so log lines from
        // the parser show during the test run.
        ShadowLog.stream = System.out;
    }

    @After
    public void teardown() {
    }

    @Test
    public void testParseJsonWithoutAdId() {
        // Each of these tests drops one key from an otherwise complete item and expects the item
        // to be left out of the result.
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
    public void testParseJsonWithoutTitle() {
        verifyFailWhenParseJsonWithout("title");
    }

    @Test
    public void testParseJsonWithoutConvType() {
        verifyFailWhenParseJsonWithout("conv_type");
    }

    @Test
    public void testParseJsonWithoutSessionId() {
        verifyFailWhenParseJsonWithout("session_id");
    }

    @Test
    public void testParseJson() {
        // Two items that differ only in ad_id and advertiser_id. Each is checked field by field,
        // which also confirms that the output keeps the input order.
        List<JSONObject> itemList = new ArrayList<JSONObject>();
        itemList.add(fixtureItem());
        itemList.add(fixtureItem1());

        String json = fixtureJson(itemList);

        try {
            List<ADVSClickURLInfoModel> infoModels = IconInfoModelImpl.parseJson(json);
            assertThat(infoModels.size(), is(2));
            verifyValidInfoModel((IconInfoModelImpl)(infoModels.get(0)));
            verifyValidInfoModel1((IconInfoModelImpl)(infoModels.get(1)));
        } catch (JSONException e) {
            fail();
        }
    }

    @Test
    public void testEquals() {
        // The click times 1000 and 2000 differ, but the last assertion still expects equality,
        // which pins down that click time is not part of equals.
        IconInfoModelImpl baseInfo = createIconInfoModel("aaa", "bbb", 1000);
        IconInfoModelImpl sameInfo = createIconInfoModel("aaa", "bbb", 1000);
        IconInfoModelImpl differentAdvIdInfo = createIconInfoModel("ccc", "bbb", 1000);
        IconInfoModelImpl differentUrlSchemeInfo = createIconInfoModel("aaa", "ddd", 1000);
        IconInfoModelImpl differentClickTimeInfo = createIconInfoModel("aaa", "bbb", 2000);

        assertThat(baseInfo, equalTo(baseInfo));
        assertThat(sameInfo, equalTo(baseInfo));
        assertThat(differentAdvIdInfo, not(equalTo(baseInfo)));
        assertThat(differentUrlSchemeInfo, not(equalTo(baseInfo)));
        assertThat(differentClickTimeInfo, equalTo(baseInfo));
    }

    private String fixtureJson(List<JSONObject> itemList) {
        JSONArray items = new JSONArray();
        for (JSONObject item : itemList) {
            items.put(item);
        }

        JSONObject json = new JSONObject();
        String jsonString;
        // On a put failure the object is serialized anyway, which gives "{}" without an items
        // array, so the parse in the caller would then throw and fail the test.
        try {
            json.put("items", items);
            jsonString = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            jsonString = json.toString();
        }

        return jsonString;
    }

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
            item.put("title", title);
            item.put("conv_type", conv_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    // Keeps dat, url_scheme and every other field from the shared fixtures. Only the two ids
    // change, so the second model can be told apart from the first.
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
            item.put("title", title);
            item.put("conv_type", conv_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    private void verifyValidInfoModel(IconInfoModelImpl infoModel) {
        // Reads the fields directly rather than through getters. This relies on the test sharing
        // the model's package.
        assertThat(infoModel.ad_id, is(ad_id));
        assertThat(infoModel.advertiser_id, is(advertiser_id));
        assertThat(infoModel.dat, is(dat));
        assertThat(infoModel.url_scheme, is(url_scheme));
        assertThat(infoModel.redirect_url, is(redirect_url));
        assertThat(infoModel.session_id, is(session_id));
        assertThat(infoModel.creative_url, is(creative_url));
        assertThat(infoModel.title, is(title));
        assertThat(infoModel.conv_type, is(conv_type));
    }

    private void verifyValidInfoModel1(IconInfoModelImpl infoModel) {
        assertThat(infoModel.ad_id, is("200"));
        assertThat(infoModel.advertiser_id, is("xyz"));
        assertThat(infoModel.dat, is(dat));
        assertThat(infoModel.url_scheme, is(url_scheme));
        assertThat(infoModel.redirect_url, is(redirect_url));
        assertThat(infoModel.session_id, is(session_id));
        assertThat(infoModel.creative_url, is(creative_url));
        assertThat(infoModel.title, is(title));
        assertThat(infoModel.conv_type, is(conv_type));
    }

    private void verifyFailWhenParseJsonWithout(String excluded) {
        List<JSONObject> itemList = new ArrayList<JSONObject>();
        JSONObject item = fixtureItem();
        // Removes the key from the fixture before serialization, so the parser sees an item
        // without that field.
        item.remove(excluded);
        itemList.add(item);

        String json = fixtureJson(itemList);

        try {
            List<ADVSClickURLInfoModel> infoModels = IconInfoModelImpl.parseJson(json);
            // A missing field must not raise JSONException: the catch turns that case into a test
            // failure.
            assertThat(infoModels.size(), is(0));
        } catch (JSONException e) {
            fail();
        }
    }

    // Sets only the fields that testEquals varies and leaves everything else at its default.
    private IconInfoModelImpl createIconInfoModel(String advId, String urlScheme, long clickTime) {
        IconInfoModelImpl info = new IconInfoModelImpl();
        info.setAdvertiserId(advId);
        info.setUrlScheme(urlScheme);
        info.setClickTime(clickTime);
        return info;
    }

}
