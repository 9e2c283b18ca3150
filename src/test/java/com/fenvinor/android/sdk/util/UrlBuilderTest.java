/*
 * Checks that UrlBuilder builds the exact request URL for each endpoint under Robolectric, with
 * PowerMock replacing the static advertising-id lookup. setup builds the activity, forces the
 * static DEV flag to false, stubs AdvertisingIdClient for that activity, calls AppDavis.init with
 * media id "2" and then drains pending UI-thread work. Each test compares whole strings, so
 * parameter order, encoding and the shared trailing parameters (audience id, media id, OS, device,
 * locale, SDK version) must all match. The ad-event tests read their fixture values from one
 * helper-built model.
 */
package com.fenvinor.android.sdk.util;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.when;
import static org.powermock.api.mockito.PowerMockito.mockStatic;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.MainActivity;
import com.fenvinor.android.sdk.constants.RequestUrlConstants;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.WallInfoModelImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.powermock.reflect.Whitebox;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * PrepareForTest lets PowerMock rewrite the two listed classes, so the static method can be mocked
 * and the static field overwritten. PowerMockIgnore leaves Robolectric and Android classes to
 * Robolectric's own class loader.
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*"})
@PrepareForTest({RequestUrlConstants.class, AdvertisingIdClient.class})
public class UrlBuilderTest {

    private MainActivity mActivity;

    // Fixture values that fixtureADVSClickURLInfoModel copies into the model; the imp, click and
    // conv tests read them back through the model getters.
    private String ad_id = "100";
    private String advertiser_id = "abc";
    private String dat = "def";
    private String url_scheme = "testapp:";
    // Already percent-encoded; testClickUrl expects it to be encoded a second time, so each "%"
    // becomes "%25" and the embedded "&" becomes "%26" and stays inside the parameter.
    private String redirect_url = "https%3A%2F%2Fitunes.apple.com%2Fjp%2Fapp%2Fdiaorisuta-by-gree-guri%2Fid465588102%3Fmt%3D8%26uo%3D4&session_id=abcdefg1234567";
    private String session_id = "ghi";
    private String conv_type = "0";

    @Rule
    public PowerMockRule rule = new PowerMockRule();

    @Before
    public void setup() {
        ShadowLog.stream = System.out;
        mActivity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Overwrites the static DEV field with false; the hosts in the expected URLs below assume
        // this setting.
        Whitebox.setInternalState(RequestUrlConstants.class, "DEV", false);
        // Runs after the activity exists, because the stub matches that activity as its argument.
        // It runs before AppDavis.init, so any lookup made during init gets the mocked id.
        doReturnMockWhenGetAdvertisingIdInfo();
        AppDavis.init(mActivity, "2");
        // Lets asynchronous work started by init finish before a test builds a URL.
        runAndWaitThreadTasks();
    }

    @After
    public void teardown() {
    }

    @Test
    public void testAdWallUrl() {
        String expected = "https://ad.adsdk-service.example/ad";
        expected += "?ad_type=0";
        // The mocked id "1" encoded with Base64.DEFAULT is "MQ==\n"; URL-encoding turns each "="
        // into %3D and the line break into %0A. audience_id_type=0 marks the advertising id as the
        // source.
        expected += "&audience_id=MQ%3D%3D%0A";
        expected += "&audience_id_type=0";
        expected += "&media_id=2";
        expected += "&os=Android";
        expected += "&os_version=15";
        expected += "&device=robolectric";
        expected += "&language=en";
        expected += "&country=US";
        expected += "&sdk_version=1.0.9";
        // The check is exact string equality, so any change in parameter order or in the trailing
        // common parameters fails it.
        assertThat(UrlBuilder.adWallUrl(mActivity), is(expected));
    }

    @Test
    public void testAdIconUrl() {
        int num = 10;
        int sequence = 1;
        String expected = "https://ad.adsdk-service.example/ad";
        expected += "?ad_type=2";
        expected += "&sequence=" + sequence;
        expected += "&number=" + num;
        expected += "&audience_id=MQ%3D%3D%0A";
        expected += "&audience_id_type=0";
        expected += "&media_id=2";
        expected += "&os=Android";
        expected += "&os_version=15";
        expected += "&device=robolectric";
        expected += "&language=en";
        expected += "&country=US";
        expected += "&sdk_version=1.0.9";
        assertThat(UrlBuilder.adIconUrl(mActivity, num, sequence), is(expected));
    }

    @Test
    public void testAdInstreamUrl() throws UnsupportedEncodingException {
        String adSpotId = "NDcwOjE";
        int num = 10;
        int sequence = 1;
        List<Integer> positions = new ArrayList<>();
        positions.add(3);
        positions.add(6);
        String expected = "https://ad.adsdk-service.example/ad";
        expected += "?ad_type=5";
        expected += "&adspot_id=" + adSpotId;
        expected += "&sequence=" + sequence;
        expected += "&number=" + num;
        // The positions 3 and 6 are expected as one comma-joined value, URL-encoded so the comma
        // becomes %2C.
        expected += "&positions=" + URLEncoder.encode("3,6", "UTF-8");
        expected += "&audience_id=MQ%3D%3D%0A";
        expected += "&audience_id_type=0";
        expected += "&media_id=2";
        expected += "&os=Android";
        expected += "&os_version=15";
        expected += "&device=robolectric";
        expected += "&language=en";
        expected += "&country=US";
        expected += "&sdk_version=1.0.9";
        assertThat(UrlBuilder.adInstreamUrl(mActivity, adSpotId, num, positions, sequence), is(expected));
    }

    @Test
    public void testAppImpUrl() {
        String expected = "https://appimp.adsdk-service.example/appimp";
        expected += "?audience_id=MQ%3D%3D%0A";
        expected += "&audience_id_type=0";
        expected += "&media_id=2";
        expected += "&os=Android";
        expected += "&os_version=15";
        expected += "&device=robolectric";
        expected += "&language=en";
        expected += "&country=US";
        expected += "&sdk_version=1.0.9";
        assertThat(UrlBuilder.appImpUrl(mActivity), is(expected));
    }

    @Test
    public void testImpUrl() {
        ADVSClickURLInfoModel infoModel = fixtureADVSClickURLInfoModel();
        String expected = "https://imp.adsdk-service.example/imp";
        // ad_id, dat and session_id appear unencoded; the fixture values contain no reserved
        // characters, so encoding would not change them.
        expected += "?ad_id=" + infoModel.ad_id();
        expected += "&dat=" + infoModel.dat();
        expected += "&session_id=" + infoModel.session_id();
        expected += "&audience_id=MQ%3D%3D%0A";
        expected += "&audience_id_type=0";
        expected += "&media_id=2";
        expected += "&os=Android";
        expected += "&os_version=15";
        expected += "&device=robolectric";
        expected += "&language=en";
        expected += "&country=US";
        expected += "&sdk_version=1.0.9";
        assertThat(UrlBuilder.impUrl(mActivity, infoModel), is(expected));
    }

    @Test
    public void testClickUrl() throws UnsupportedEncodingException {
        ADVSClickURLInfoModel infoModel = fixtureADVSClickURLInfoModel();
        String expected = "https://click.adsdk-service.example/click";
        expected += "?ad_id=" + infoModel.ad_id();
        expected += "&dat=" + infoModel.dat();
        // The redirect_url is encoded again here, as described at the field.
        expected += "&redirect_url=" + URLEncoder.encode(infoModel.redirect_url(), "UTF-8");
        expected += "&session_id=" + infoModel.session_id();
        // mode=beacon is a fixed parameter of the click URL, placed between session_id and the
        // common parameters.
        expected += "&mode=beacon";
        expected += "&audience_id=MQ%3D%3D%0A";
        expected += "&audience_id_type=0";
        expected += "&media_id=2";
        expected += "&os=Android";
        expected += "&os_version=15";
        expected += "&device=robolectric";
        expected += "&language=en";
        expected += "&country=US";
        expected += "&sdk_version=1.0.9";
        assertThat(UrlBuilder.clickUrl(mActivity, infoModel), is(expected));
    }

    @Test
    public void testConvUrl() {
        ADVSClickURLInfoModel infoModel = fixtureADVSClickURLInfoModel();
        String expected = "https://conv.adsdk-service.example/conv";
        expected += "?advertiser_id=" + infoModel.advertiser_id();
        expected += "&session_id=" + infoModel.session_id();
        expected += "&audience_id=MQ%3D%3D%0A";
        expected += "&audience_id_type=0";
        expected += "&media_id=2";
        expected += "&os=Android";
        expected += "&os_version=15";
        expected += "&device=robolectric";
        expected += "&language=en";
        expected += "&country=US";
        expected += "&sdk_version=1.0.9";
        assertThat(UrlBuilder.convUrl(mActivity, infoModel), is(expected));
    }

    @Test
    public void testAppConfUrl() {
        String expected = "https://appconf.adsdk-service.example/appconf";
        expected += "?audience_id=MQ%3D%3D%0A";
        expected += "&audience_id_type=0";
        expected += "&media_id=2";
        expected += "&os=Android";
        expected += "&os_version=15";
        expected += "&device=robolectric";
        expected += "&language=en";
        expected += "&country=US";
        expected += "&sdk_version=1.0.9";
        String actual = UrlBuilder.appconfUrl(mActivity);
        // Prints the built URL so that a mismatch can be compared by eye in the test output.
        System.out.println(actual);
        assertThat(actual, is(expected));
    }

    /*
     * 非同期実行に備えて100ミリ秒程度待機してからRobolectricのUIスレッド上の処理を全部実行する
     */
    private void runAndWaitThreadTasks() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // An interruption is only printed; setup still goes on to run the queued tasks.
            e.printStackTrace();
        }
        // Runs the tasks queued on Robolectric's main looper, such as callbacks posted back from
        // background work.
        ShadowLooper.runUiThreadTasks();
    }

    /*
     * 固定値のInfoを返すMockを返すmockStaticを設定する
     */
    private void doReturnMockWhenGetAdvertisingIdInfo() {
        // Info with id "1" and limit-ad-tracking false; this id is the source of every expected
        // audience_id.
        final Info mockInfo = new Info("1", false);
        // mockStatic must come before when(), so that the call inside when() reaches the mock and
        // not the real Play services lookup.
        mockStatic(AdvertisingIdClient.class);
        try {
            when(AdvertisingIdClient.getAdvertisingIdInfo(mActivity)).thenReturn(mockInfo);
        } catch (IllegalStateException | GooglePlayServicesRepairableException | IOException | GooglePlayServicesNotAvailableException e) {
            // The catch only satisfies the checked exceptions that getAdvertisingIdInfo declares;
            // while the class is mocked, the stubbing call does not reach the real lookup.
            e.printStackTrace();
        }
    }

    // Builds the same WallInfoModelImpl for every ad-event test; the URL scheme and conv type are
    // set, but none of the asserted URLs contains them.
    private ADVSClickURLInfoModel fixtureADVSClickURLInfoModel() {
        ADVSClickURLInfoModel infoModel = new WallInfoModelImpl();
        infoModel.setAdId(ad_id);
        infoModel.setAdvertiserId(advertiser_id);
        infoModel.setDat(dat);
        infoModel.setUrlScheme(url_scheme);
        infoModel.setConvType(conv_type);
        infoModel.setRedirectUrl(redirect_url);
        infoModel.setSessionId(session_id);
        return infoModel;
    }

}
