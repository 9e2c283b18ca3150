/*
 * Checks InstreamAdPositionAdjusterImpl under Robolectric, feeding it two ads parsed from a JSON
 * fixture whose items have positions 3 and 6. Most tests set the adapter size to 10 before
 * insertAds so both ads pass the bound check. They then probe rows 0 to 6 through isAd,
 * getOriginalPosition, getAdData and getAdjustedCount. testLoadMoreAds covers a second batch whose
 * positions are shifted past the first.
 */
package com.fenvinor.android.sdk.instream;

import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.InstreamInfoModelImpl;

import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertThat;

@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*", "org.json.*"})
public class InstreamAdPositionAdjusterImplTest {
    // JUnit 4 creates a new test instance for each method, so every test starts with an empty
    // adjuster.
    private InstreamAdPositionAdjusterImpl adjuster = new InstreamAdPositionAdjusterImpl();

    // Works with the PowerMockIgnore list above, which leaves Robolectric, Android and org.json
    // classes out of PowerMock's class loading.
    @Rule
    public PowerMockRule rule = new PowerMockRule();


    @Before
    public void setup() {
        // Sends Robolectric's log output to standard output.
        ShadowLog.stream = System.out;
    }

    @After
    public void teardown() {
    }

    @Test
    public void testInit() {

        List<? extends ADVSClickURLInfoModel> infoModels = adjuster.getAds();
        assertThat(infoModels.size(), is(0));
    }

    @Test
    public void testInsertEmptyAds() {

        // null hits the early return in insertAds, leaving the list empty.
        adjuster.insertAds(null);

        List<? extends ADVSClickURLInfoModel> infoModels = adjuster.getAds();
        assertThat(infoModels.size(), is(0));
    }

    @Test
    public void testGetAds() {

        // Size 10 admits both ads; the offset is still 0, so their positions stay 3 and 6.
        adjuster.setCurrentAdapterSize(10);
        List<ADVSClickURLInfoModel> expected = (List<ADVSClickURLInfoModel>) createInfoModels();
        adjuster.insertAds(expected);

        List<ADVSClickURLInfoModel> infoModels = (List<ADVSClickURLInfoModel>) adjuster.getAds();
        // is() compares the two lists by equals, element by element.
        assertThat(infoModels, is(expected));
    }

    @Test
    public void testIsNotAd() {

        // With adPositions empty, every binary search returns a negative index.
        assertThat(adjuster.isAd(0), is(false));
        assertThat(adjuster.isAd(1), is(false));
        assertThat(adjuster.isAd(2), is(false));
        assertThat(adjuster.isAd(3), is(false));
        assertThat(adjuster.isAd(4), is(false));
        assertThat(adjuster.isAd(5), is(false));
        assertThat(adjuster.isAd(6), is(false));
    }

    @Test
    public void testIsAd() {

        adjuster.setCurrentAdapterSize(10);
        List<? extends ADVSClickURLInfoModel> expected = createInfoModels();
        adjuster.insertAds(expected);

        assertThat(adjuster.isAd(0), is(false));
        assertThat(adjuster.isAd(1), is(false));
        assertThat(adjuster.isAd(2), is(false));
        // Rows 3 and 6 match the fixture positions; the rows between them are ordinary items.
        assertThat(adjuster.isAd(3), is(true));
        assertThat(adjuster.isAd(4), is(false));
        assertThat(adjuster.isAd(5), is(false));
        assertThat(adjuster.isAd(6), is(true));
    }

    @Test
    public void testGetAdjustedCountWithZeroValueArgument() {

        // 要素数が0の場合はすべて0を返す。
        assertThat(adjuster.getAdjustedCount(0), is(0));

        // 要素数が0の場合はすべて0を返す。
        List<? extends ADVSClickURLInfoModel> expected = createInfoModels();
        // The adapter size is still 0 here, so insertAds keeps no ad; the result is 0 either way
        // through the originalCount check.
        adjuster.insertAds(expected);
        assertThat(adjuster.getAdjustedCount(0), is(0));
    }

    @Test
    public void testGetAdjustedCount() {

        // No ads are stored yet, so the count is unchanged.
        assertThat(adjuster.getAdjustedCount(10), is(10));

        List<? extends ADVSClickURLInfoModel> expected = createInfoModels();
        adjuster.setCurrentAdapterSize(10);
        adjuster.insertAds(expected);
        // Both ads lie below 10, so the count is 10 + 2 = 12.
        assertThat(adjuster.getAdjustedCount(10), is(12));
    }

    @Test
    public void testGetOriginalPositionBeforeInsertAds() {

        // With no ads the insertion point is 0 for every row, so each position maps to itself.
        assertThat(adjuster.getOriginalPosition(0), is(0));
        assertThat(adjuster.getOriginalPosition(1), is(1));
        assertThat(adjuster.getOriginalPosition(2), is(2));
        assertThat(adjuster.getOriginalPosition(3), is(3));
        assertThat(adjuster.getOriginalPosition(4), is(4));
        assertThat(adjuster.getOriginalPosition(5), is(5));
        assertThat(adjuster.getOriginalPosition(6), is(6));
    }

    @Test
    public void testGetOriginalPosition() {

        List<? extends ADVSClickURLInfoModel> expected = createInfoModels();
        adjuster.setCurrentAdapterSize(10);
        adjuster.insertAds(expected);

        assertThat(adjuster.getOriginalPosition(0), is(0));
        assertThat(adjuster.getOriginalPosition(1), is(1));
        assertThat(adjuster.getOriginalPosition(2), is(2));
        // Ad rows give -1; row 4 has one ad position below it, so 4 - 1 = 3, and row 5 likewise
        // maps to 4.
        assertThat(adjuster.getOriginalPosition(3), is(-1));
        assertThat(adjuster.getOriginalPosition(4), is(3));
        assertThat(adjuster.getOriginalPosition(5), is(4));
        assertThat(adjuster.getOriginalPosition(6), is(-1));
    }

    @Test
    public void testGetEmptyAdData() {

        assertThat(adjuster.getAdData(0), nullValue());
        assertThat(adjuster.getAdData(1), nullValue());
        assertThat(adjuster.getAdData(2), nullValue());
        assertThat(adjuster.getAdData(3), nullValue());
        assertThat(adjuster.getAdData(4), nullValue());
        assertThat(adjuster.getAdData(5), nullValue());
        assertThat(adjuster.getAdData(6), nullValue());
    }

    @Test
    public void testGetAdData() {

        List<ADVSClickURLInfoModel> expected = (List<ADVSClickURLInfoModel>) createInfoModels();
        adjuster.setCurrentAdapterSize(10);
        adjuster.insertAds(expected);

        assertThat(adjuster.getAdData(0), nullValue());
        assertThat(adjuster.getAdData(1), nullValue());
        assertThat(adjuster.getAdData(2), nullValue());
        // Search indexes 0 and 1 in adPositions line up with the first and second parsed items, in
        // the order they were inserted.
        assertThat(adjuster.getAdData(3), is(expected.get(0)));
        assertThat(adjuster.getAdData(4), nullValue());
        assertThat(adjuster.getAdData(5), nullValue());
        assertThat(adjuster.getAdData(6), is(expected.get(1)));
    }

    @Test
    public void testClearAds() {

        List<? extends ADVSClickURLInfoModel> expected = createInfoModels();
        adjuster.insertAds(expected);

        // After clearAds the ads list and adPositions are empty, so getAdData finds nothing at any
        // row.
        adjuster.clearAds();

        assertThat(adjuster.getAdData(0), nullValue());
        assertThat(adjuster.getAdData(1), nullValue());
        assertThat(adjuster.getAdData(2), nullValue());
        assertThat(adjuster.getAdData(3), nullValue());
        assertThat(adjuster.getAdData(4), nullValue());
        assertThat(adjuster.getAdData(5), nullValue());
        assertThat(adjuster.getAdData(6), nullValue());
    }

    @Test
    public void testLoadMoreAds() {

        // 最初の広告をインサート
        final List<? extends ADVSClickURLInfoModel> firstAds = createInfoModels();
        // First batch: offset 0 and size 13 admit 3 and 6, then the offset becomes 13 + 2 = 15.
        adjuster.setCurrentAdapterSize(13);
        adjuster.insertAds(firstAds);

        // 追加ロードした時の広告
        final List<? extends ADVSClickURLInfoModel> secondAds = createInfoModels();

        // Second batch: 3 and 6 shift to 18 and 21, both below 26, so adPositions becomes 3, 6,
        // 18, 21 in ascending order.
        adjuster.setCurrentAdapterSize(26);
        adjuster.insertAds(secondAds);

        // 期待
        // 広告インデックスは、3, 6, 18, 21
        for (int i = 0; i < 30; i++) {

            // Exactly these four rows are ads among 0 to 29; every other row must report false.
            if (3 == i || 6 == i || 18 == i || 21 == i) {
                assertThat(adjuster.isAd(i), is(true));
                continue;
            }

            assertThat(adjuster.isAd(i), is(false));
        }
    }

    // Calls parseJson anew on every call rather than sharing one list, since insertAds shifts the
    // positions of the items it receives; on a JSONException it prints the trace and returns null,
    // which insertAds ignores.
    private List<? extends ADVSClickURLInfoModel> createInfoModels() {

        List<? extends ADVSClickURLInfoModel> infoModels = null;
        try {
            infoModels = InstreamInfoModelImpl.parseJson(instreamAdJsonString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoModels;
    }

    private String instreamAdJsonString() {
        // Each item gives its position as a string, "3" and "6", inside an items array.
        return
                "{\"visual_format\":\"0\",\"items\":[" +
                        "{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"340\",\"position\":\"3\",\"icon_creative_url\":\"http://banner.cdn.example/mtbimg/instream-icon/b94/b943291170154d28b01c00097ade213e13355032\",\"description\":\"\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\",\"creative_url\":\"http://banner.cdn.example/mtbimg/b94/b943291170154d28b01c00097ade213e13355032\",\"url_scheme\":\"sample_url_scheme://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4M7KEydGjbt3cle78osoL0Uy7ip1yLSgQ\",\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"}," +
                        "{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"341\",\"position\":\"6\",\"icon_creative_url\":\"http://banner.cdn.example/mtbimg/instream-icon/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"description\":\"\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\",\"creative_url\":\"http://banner.cdn.example/mtbimg/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"url_scheme\":\"sample_url_scheme://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4JyvQlrrQwQN4HYy2PpY2p05gUv4TEJbD\",\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"}" +
                        "]}";
    }
}
