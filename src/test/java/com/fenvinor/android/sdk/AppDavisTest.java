/*
 * Tests AppDavis.init under Robolectric, with PowerMock replacing the static advertising-ID lookup
 * and the HTTP client behind the configuration request. Each test stubs those dependencies, calls
 * init, and sleeps so the task can run. It then drains the main looper and checks the static
 * status and exception fields. Those fields are static, so state carries over between tests, and
 * each init cancels any task a previous test left running.
 */
package com.fenvinor.android.sdk;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.when;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fenvinor.android.sdk.AppDavis.ADVSInitStatusType;
import com.fenvinor.android.sdk.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * PrepareForTest names the classes whose static calls or constructor calls are rewritten;
 * HttpRequest is listed so that constructor calls made inside it can be redirected to mocks.
 * PowerMockIgnore leaves Robolectric, Android and org.json classes to the normal class loader.
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore( {"org.robolectric.*", "android.*", "org.json.*"} )
@PrepareForTest( {AdvertisingIdClient.class, DefaultHttpClient.class, HttpRequest.class} )
public class AppDavisTest {

    @Rule
    public PowerMockRule rule = new PowerMockRule();

    // The canned body the mocked client returns; the success tests reach Done only if
    // AppConfInfoModel.parseJson accepts it.
    private static final String APPCONF_RESPONSE = "{\"appconf\":{\"iconad_max_num\":\"6\",\"iconad_refresh_min\":\"30\",\"iconad_img_width\":\"65\",\"iconad_text_bg_alpha\":\"0.0\",\"iconad_text_visible\":\"1\",\"wallad_loading_url\":\"<html></html>\",\"iconad_refresh_default\":\"30\",\"is_valid_media_id\":\"YES\",\"iconad_width\":\"97.5\",\"iconad_height\":\"97.5\",\"appconf_retry_interval\":\"3.0\",\"iconad_refresh_max\":\"120\",\"iconad_text_height\":\"16.9\",\"wallad_refresh\":\"60.0\",\"iconad_text_bg_color\":\"ffffff\",\"iconad_imp_height\":\"65\",\"iconad_text_alpha\":\"1.0\",\"iconad_text_font_size\":\"10.4\",\"iconad_text_padding\":\"5.0\",\"iconad_text_color\":\"000000\",\"iconad_text_font_ajust_width\":\"1\",\"http_timeout\":\"60.0\",\"iconad_text_width\":\"65\"}}";

    private MainActivity mActivity;

    @Before
    public void setup() {
        // Robolectric の BackgroundScheduler と UiThreadScheduler を止める
        mActivity = Robolectric.buildActivity(MainActivity.class).create().get();
    }

    @Test
    public void testInit() {
        // Asserts right after init, before the task finishes, so only the synchronous part is
        // checked: status Start, a cleared exception and the stored media id.
        AppDavis.init(mActivity, "2");
        assertThat(AppDavis.ADVSInitStatus, is(ADVSInitStatusType.ADVSInitStatusTypeStart));
        assertThat(AppDavis.ADVSInitException, nullValue());
        assertThat(AppDavis.getMediaId(), is("2"));
        runAndWaitThreadTasks();
    }

    @Test
    public void testWithGooglePlayServicesNotAvailableException() {
        // A null advertising ID becomes an empty string in getAdvertisingId; the configuration
        // fetch is still expected to succeed.
        doNullReturnMockWhenGetAdvertisingIdInfo();
        doReturnMockWhenHttpClientExecute();
        AppDavis.init(mActivity, "2");
        // 500 ms leaves room for the immediate first fetch; a failed first attempt would not be
        // retried for 3 s, so this passes only if the first attempt succeeds.
        runAndWaitThreadTasks(500);
        assertThat(AppDavis.ADVSInitStatus, is(ADVSInitStatusType.ADVSInitStatusTypeDone));
        assertThat(AppDavis.ADVSInitException, nullValue());
    }

    @Test
    public void testWhenHttpRequestExceptionOccured() {
        doReturnMockWhenGetAdvertisingIdInfo();
        // The client throws a connection timeout, so the task keeps retrying after the 100 ms
        // wait. The test makes no assertion, and the next test's init cancels that task.
        doThrowWhenHttpClientExecute();
        AppDavis.init(mActivity, "2");
        runAndWaitThreadTasks();
    }

    @Test
    public void testOnPostExecute() {
        doReturnMockWhenGetAdvertisingIdInfo();
        doReturnMockWhenHttpClientExecute();
        AppDavis.init(mActivity, "2");
        runAndWaitThreadTasks(500);
        assertThat(AppDavis.ADVSInitStatus, is(ADVSInitStatusType.ADVSInitStatusTypeDone));
        assertThat(AppDavis.ADVSInitException, nullValue());
    }

    private void runAndWaitThreadTasks() {
        runAndWaitThreadTasks(100);
    }

    // Sleeps on the test thread to give the task time, then runs whatever it posted to the UI
    // thread.
    private void runAndWaitThreadTasks(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ShadowLooper.runUiThreadTasks();
    }

    // モック化 AdvertisingIdClient の ID が null の場合
    private void doNullReturnMockWhenGetAdvertisingIdInfo() {
        // Info takes the ID and the limit-ad-tracking flag; a null ID exercises the empty-string
        // fallback.
        AdvertisingIdClient.Info mockInfo = new AdvertisingIdClient.Info(null, false);
        PowerMockito.mockStatic(AdvertisingIdClient.class);
        try {
            // The stub matches only this activity, which is the same context init passes on to the
            // task.
            when(AdvertisingIdClient.getAdvertisingIdInfo(mActivity)).thenReturn(mockInfo);
        } catch (IllegalStateException | GooglePlayServicesRepairableException | IOException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    // モック化 AdvertisingIdClient
    private void doReturnMockWhenGetAdvertisingIdInfo() {
        AdvertisingIdClient.Info mockInfo = new AdvertisingIdClient.Info("1", false);
        PowerMockito.mockStatic(AdvertisingIdClient.class);
        try {
            when(AdvertisingIdClient.getAdvertisingIdInfo(mActivity)).thenReturn(mockInfo);
        } catch (IllegalStateException | GooglePlayServicesRepairableException | IOException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    // モック化 DefaultHttpClient (例外を投げる)
    private void doThrowWhenHttpClientExecute() {
        PowerMockito.mockStatic(DefaultHttpClient.class);
        DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);
        try {
            // The cast on any(HttpGet.class) selects the execute(HttpUriRequest) overload;
            // ConnectTimeoutException is an IOException.
            when(defaultHttpClientMocked.execute((HttpUriRequest) any(HttpGet.class))).thenThrow(new ConnectTimeoutException(""));
            PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(defaultHttpClientMocked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // モック化 DefaultHttpClient (appconf を返す)
    private void doReturnMockWhenHttpClientExecute() {
        ByteArrayInputStream sbis = null;
        try {
            sbis = new ByteArrayInputStream(APPCONF_RESPONSE.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpEntity mockHttpEntity = PowerMockito.mock(HttpEntity.class);
        try {
            // The same stream object is returned on every call, so only the first read of the
            // content sees the body.
            when(mockHttpEntity.getContent()).thenReturn(sbis);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        StatusLine mockStatusLine = PowerMockito.mock(StatusLine.class);
        // Status 200 together with the canned entity makes the mocked exchange look like a
        // successful response.
        when(mockStatusLine.getStatusCode()).thenReturn(200);
        CloseableHttpResponse mockResponse = PowerMockito.mock(CloseableHttpResponse.class);
        when(mockResponse.getStatusLine()).thenReturn(mockStatusLine);
        when(mockResponse.getEntity()).thenReturn(mockHttpEntity);

        PowerMockito.mockStatic(DefaultHttpClient.class);
        DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);
        try {
            when(defaultHttpClientMocked.execute((HttpUriRequest) any(HttpGet.class))).thenReturn(mockResponse);
            PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(defaultHttpClientMocked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
