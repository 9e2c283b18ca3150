/*
 * Tests the instream ad adapter that AppDavis builds around an ordinary ArrayAdapter, and how that
 * adapter splices loaded ads in among the wrapped rows. Each test starts from setup, which forces
 * the SDK's static init status to done, wraps a four-string adapter and attaches a recording
 * listener. Most tests then swap the HTTP client for a PowerMock stub that serves a canned two-ad
 * JSON response, call loadAd, and wait through runAndWaitThreadTasks before checking counts, view
 * types, items and views. Constructor stubs only take effect inside classes named in
 * PrepareForTest, and they must be installed before the code under test calls new.
 */
package com.fenvinor.android.sdk.instream;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.MainActivity;
import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.http.ImpTask;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.powermock.reflect.Whitebox;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric supplies the Android classes and the PowerMock rule adds constructor and static
 * mocking. The ignore list leaves Robolectric, Android and org.json classes to the normal class
 * loader instead of PowerMock's.
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*", "org.json.*"})
@PrepareForTest({ADVSInstreamAdLoadListener.class, DefaultHttpClient.class, HttpRequest.class,
                        ImpTask.class, InstreamAdPlacerImpl.class})
public class InstreamAdAdapterImplTest {
    @Rule
    public PowerMockRule rule = new PowerMockRule();

    // Rebuilt in setup before every test, so stubs and loads never carry over between tests.
    private ADVSInstreamAdAdapter<ArrayAdapter<String>> mAdAdapter;

    // The wrapped adapter, whose views are compared with the wrapper's to check how positions map.
    private ArrayAdapter<String> mAdapter;

    // Four content rows. With ads at positions 3 and 6, only the first ad falls inside the list,
    // which gives five rows after a load.
    private String mData[] =  {
        "test1",
        "test2",
        "test3",
        "test4"
    };

    // Used as the Context for every View the tests create.
    private MainActivity mActivity;

    @Before
    public void setup() {
        ShadowLog.stream = System.out;


        // SDK Inittype is Done
        AppDavis.ADVSInitStatusType type = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeDone;
        // Whitebox writes the private static field directly, so loadAd sees initialization as
        // finished. A test that needs another status overwrites it after setup.
        Whitebox.setInternalState(AppDavis.class, "ADVSInitStatus", type);

        // 1. create Activity
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        mActivity = activity;

        // 2. setup Adapter(want to adapt)
        mAdapter = new Adapter(activity, 0, mData);

        // 3. setup InstreamAdAdapter(for transfer)
        mAdAdapter = AppDavis.createInstreamAdAdapter(activity, mAdapter, null);

        // 4. mAdAdapter.loadAdのListenerセット
        mockInstreamAdLoadListener = mockInstreamAdLoadListener();
        // The listener has to be attached before loadAd so its start, finish and failure callbacks
        // can be verified.
        mAdAdapter.setAdListener(mockInstreamAdLoadListener);
    }

    @After
    public void teardown() {}

    // Before any load the wrapper reports two view types but only the four wrapped rows, and all
    // of them are enabled.
    @Test
    public void testInit() {
        assertThat(mAdAdapter.getViewTypeCount(), is(2));
        assertThat(mAdAdapter.getCount(), is(4));
        assertThat(mAdAdapter.areAllItemsEnabled(), is(true));
        assertThat(mAdAdapter.isEnabled(0), is(true));
        assertThat(mAdAdapter.isEnabled(1), is(true));
        assertThat(mAdAdapter.isEnabled(2), is(true));
        assertThat(mAdAdapter.isEnabled(3), is(true));
    }

    @Test
    public void testFailWhenInitializationWasFailed() {
        // Putting the status back to Start after setup makes loadAd report the start but never the
        // finish.
        AppDavis.ADVSInitStatusType type = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeStart;
        Whitebox.setInternalState(AppDavis.class, "ADVSInitStatus", type);

        mAdAdapter.loadAd();

        runAndWaitThreadTasks();

        verify(mockInstreamAdLoadListener).instreamAdLoaderDidStartLoadingAd();
        verify(mockInstreamAdLoadListener, never()).instreamAdLoaderDidFinishLoadingAds();
    }

    @Test
    public void testFailWhenHttpRequestExceptionOccured() {
        // Every execute on the substituted client throws ConnectTimeoutException. The test expects
        // this to reach the listener as the failure message Null Response.
        doThrowWhenHttpClientExecute();

        mAdAdapter.loadAd();

        // A shorter wait is used here because the failure path parses no response.
        runAndWaitThreadTasks(300);

        verify(mockInstreamAdLoadListener).instreamAdLoaderDidStartLoadingAd();
        verify(mockInstreamAdLoadListener).instreamAdLoaderDidFailToLoadAdError("Null Response");
    }

    @Test
    public void testLoadInstreamAds() {
        doReturnMockWhenHttpClientExecute();

        mAdAdapter.loadAd();

        runAndWaitThreadTasks();

        verify(mockInstreamAdLoadListener).instreamAdLoaderDidStartLoadingAd();
        // A successful load must not also report a failure.
        verify(mockInstreamAdLoadListener, never()).instreamAdLoaderDidFailToLoadAdError(anyString());
        verify(mockInstreamAdLoadListener).instreamAdLoaderDidFinishLoadingAds();
    }

    @Test
    public void testGetCountAfterLoadAd() {
        doReturnMockWhenHttpClientExecute();

        mAdAdapter.loadAd();

        // APIレスポンスが取れるまでRobolectricのスケジューラーを走らせる
        runAndWaitThreadTasks();

        // Four rows plus the ad at position 3 gives 5. The ad at position 6 lies beyond the end of
        // that five-row list and is not counted.
        assertThat(mAdAdapter.getCount(), is(5));
    }

    @Test
    public void testGetItemViewTypeAfterLoadAd() {
        doReturnMockWhenHttpClientExecute();

        mAdAdapter.loadAd();

        runAndWaitThreadTasks();

        // Type 0 marks the ad row at index 3 and type 1 the content rows. Index 5, past the count,
        // still reports 1.
        assertThat(mAdAdapter.getItemViewType(0), is(1));
        assertThat(mAdAdapter.getItemViewType(1), is(1));
        assertThat(mAdAdapter.getItemViewType(2), is(1));
        assertThat(mAdAdapter.getItemViewType(3), is(0));
        assertThat(mAdAdapter.getItemViewType(4), is(1));
        assertThat(mAdAdapter.getItemViewType(5), is(1));
    }
    
    @Test
    public void testGetItemAfterLoadAd() {
        doReturnMockWhenHttpClientExecute();

        mAdAdapter.loadAd();

        runAndWaitThreadTasks();

        assertThat((String)mAdAdapter.getItem(0), is("test1"));
        assertThat((String)mAdAdapter.getItem(1), is("test2"));
        assertThat((String)mAdAdapter.getItem(2), is("test3"));
        
        // Index 3 returns the ad's click-info model instead of a string. The ad with ad_id 340 is
        // the JSON item placed at position 3.
        ADVSClickURLInfoModel info = (ADVSClickURLInfoModel)mAdAdapter.getItem(3);
        assertThat(info.ad_id(), is("340"));
        
        // Rows after the ad shift by one, so wrapper index 4 maps to the fourth string.
        assertThat((String)mAdAdapter.getItem(4), is("test4"));

        // Index 5 is past the end and must throw ArrayIndexOutOfBoundsException. If the call
        // returns instead, fail() raises an AssertionError, which this catch does not catch.
        try {
            mAdAdapter.getItem(5);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Test
    public void testIsEnabledAfterLoadAd() {
        doReturnMockWhenHttpClientExecute();

        mAdAdapter.loadAd();

        runAndWaitThreadTasks();

        // Every index reports enabled, including 5 and 6, which lie beyond the five-row count.
        assertThat(mAdAdapter.isEnabled(0), is(true));
        assertThat(mAdAdapter.isEnabled(1), is(true));
        assertThat(mAdAdapter.isEnabled(2), is(true));
        assertThat(mAdAdapter.isEnabled(3), is(true));
        assertThat(mAdAdapter.isEnabled(4), is(true));
        assertThat(mAdAdapter.isEnabled(5), is(true));
        assertThat(mAdAdapter.isEnabled(6), is(true));
    }

    @Test
    public void testGetViewAfterLoadAd() {
        doReturnMockWhenHttpClientExecute();

        mAdAdapter.loadAd();

        runAndWaitThreadTasks();

        // Both adapters get the same convertView and parent, so only the position decides each
        // tag.
        View convertView = new View(mActivity);
        ViewGroup parent = new ViewGroup(mActivity) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {}

        };

        // 見たアダプタを透過しているか確認

        // 1. 絶対データ(変更不能)
        assertThat(mAdAdapter.getView(0, convertView, parent).getTag(),
                   is(mAdapter.getView(0, convertView, parent).getTag()));
        assertThat(mAdAdapter.getView(1, convertView, parent).getTag(),
                   is(mAdapter.getView(1, convertView, parent).getTag()));
        assertThat(mAdAdapter.getView(2, convertView, parent).getTag(),
                   is(mAdapter.getView(2, convertView, parent).getTag()));

        // 2. インストリームATのview
        ImpTask mockImpTask = doReturnMockWhenNewImpTask();

        // The ad row builds an ImpTask and calls execute on it. The mock installed on the line
        // above intercepts that construction, so it has to be set up before this call.
        mAdAdapter.getView(3, null, parent); // convertView = null

        // インストリームATのview（のImpTask）に渡したdata中のad_idが'340'のものが存在するか
        ArgumentCaptor<List> argument = ArgumentCaptor.forClass(List.class);
        // Captures the list handed to execute. It should hold exactly one model, the ad at
        // position 3.
        verify(mockImpTask).execute(argument.capture());
        assertThat(argument.getValue().size(), is(1));
        ADVSClickURLInfoModel clickURLInfoModel = (ADVSClickURLInfoModel)argument.getValue().get(0);
        assertThat(clickURLInfoModel.ad_id(), is("340"));
        
        // 3. 透過後のインデックスvsアダプタ持ってるデータ
        // 以降はインストリームATを挟んでのズレを確認
        assertThat(mAdAdapter.getView(4, convertView, parent).getTag(),
                   is(mAdapter.getView(3, convertView, parent).getTag()));
        // Inner positions 4 and 5 still yield views, because the test Adapter tags views by
        // position without reading its data.
        assertThat(mAdAdapter.getView(5, convertView, parent).getTag(),
                   is(mAdapter.getView(4, convertView, parent).getTag()));
        assertThat(mAdAdapter.getView(6, convertView, parent).getTag(),
                   is(mAdapter.getView(5, convertView, parent).getTag()));
    }

    private void runAndWaitThreadTasks() {
        // One second of real time is the default wait for the mocked load to finish.
        runAndWaitThreadTasks(1000);
    }

    // Sleeps the test thread in real time so work that loadAd started off the main thread can
    // finish. It then runs the tasks queued on Robolectric's main looper, so listener callbacks
    // posted there are delivered before the assertions.
    private void runAndWaitThreadTasks(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ShadowLooper.runUiThreadTasks();
    }

    // Wrapped adapter whose getView ignores convertView and the data and returns a new View tagged
    // with its position. It therefore answers for any position, including ones past the four rows.
    private class Adapter extends ArrayAdapter<String> {
        public Adapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = new View(mActivity);
            view.setTag(position);
            return view;
        }
    }

    // XXX 動作させたいだけのリスナー
    private ADVSInstreamAdLoadListener mockInstreamAdLoadListener;
    // PowerMockito mock that records calls for verify. The doNothing stubs make it explicit that
    // each of the five callbacks has no effect.
    private ADVSInstreamAdLoadListener mockInstreamAdLoadListener() {
        ADVSInstreamAdLoadListener adLoadListener =  PowerMockito.mock(ADVSInstreamAdLoadListener.class);
        doNothing().when(adLoadListener).instreamAdLoaderDidStartLoadingAd();
        doNothing().when(adLoadListener).instreamAdLoaderDidFinishLoadingAds();
        doNothing().when(adLoadListener).instreamAdLoaderDidClick(anyString());
        doNothing().when(adLoadListener).instreamAdLoaderDidFailToLoadAdError(anyString());
        doNothing().when(adLoadListener).instreamAdLoaderDidFailToLoadImageError(anyString());
        return adLoadListener;
    }

    /**
     * httpClient.execute(httpget) を mock化してThrowを返すようにしています。
     * これは場合に、更に DefaultHttpClient() コンストラクタ自体を mock化する必要があります。
     * ( mockito を使ってもできないですけど、PowerMock を使えばできます)
     */
    private void doThrowWhenHttpClientExecute() {
        PowerMockito.mockStatic(DefaultHttpClient.class);
        DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);

        try {
            // The cast selects the execute(HttpUriRequest) overload, and any HttpGet matches it.
            when(defaultHttpClientMocked.execute((HttpUriRequest)any(HttpGet.class))).thenThrow(
                    new ConnectTimeoutException(""));

            // From here on, any no-argument new DefaultHttpClient inside a prepared class returns
            // this mock.
            PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(defaultHttpClientMocked);

        } catch (Exception e) {
            // Stubbing execute needs this catch because the method declares checked exceptions.
            e.printStackTrace();
        }
    }

    private void doReturnMockWhenHttpClientExecute() {

        // return mockHttpEntity.getContent() as ByteArrayInputStream
        ByteArrayInputStream sbis = null;
        try {
            // The string is encoded as UTF-8 so its Japanese text reaches the parser intact.
            sbis = new ByteArrayInputStream(instreamAdJsonString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpEntity mockHttpEntity = mock(HttpEntity.class);
        try {
            // The same stream object comes back on every call, so only the first reader sees the
            // JSON. Each test installs this stub once and loads once.
            when(mockHttpEntity.getContent()).thenReturn(sbis);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        // return mockResponse.getEntity() as HttpEntity
        StatusLine mockStatusLine = mock(StatusLine.class);
        // Status 200 together with the canned entity makes a successful response.
        when(mockStatusLine.getStatusCode()).thenReturn(200);
        CloseableHttpResponse mockResponse = mock(CloseableHttpResponse.class);
        when(mockResponse.getStatusLine()).thenReturn(mockStatusLine);
        // The response carries the entity whose getContent supplies the JSON stream.
        when(mockResponse.getEntity()).thenReturn(mockHttpEntity);

        PowerMockito.mockStatic(DefaultHttpClient.class);
        DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);

        try {
            when(defaultHttpClientMocked.execute((HttpUriRequest)any(HttpGet.class)))
                    .thenReturn(mockResponse);

            // Same constructor substitution as in the throwing variant, but here execute returns
            // the canned response.
            PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(defaultHttpClientMocked);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Only the item with ad_id 340 affects the assertions. With four wrapped rows, the item at
    // position 6 never shows up in the adapter.
    private String instreamAdJsonString() {
        // 2 ads, positions 3 and 6
        return "{\"visual_format\":\"0\",\"items\":[{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"340\",\"position\":\"3\",\"icon_creative_url\":\"http://images.adserver.example/img/instream-icon/b94/b943291170154d28b01c00097ade213e13355032\",\"description\":\"あああああああああああああああああああああああああああああああああああああああああ\",\"creative_url\":\"http://images.adserver.example/img/b94/b943291170154d28b01c00097ade213e13355032\",\"url_scheme\":\"sample_url_scheme://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4M7KEydGjbt3cle78osoL0Uy7ip1yLSgQ\",\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"},{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"341\",\"position\":\"6\",\"icon_creative_url\":\"http://images.adserver.example/img/instream-icon/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"description\":\"あああああああああああああああああああああああああああああああああああああああああ\",\"creative_url\":\"http://images.adserver.example/img/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"url_scheme\":\"sample_url_scheme://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4JyvQlrrQwQN4HYy2PpY2p05gUv4TEJbD\",\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"}]}";
    }

    // Makes any ImpTask built inside a prepared class, with any arguments, this mock, and stubs
    // its execute to return null. The mock is returned so the caller can verify and capture the
    // list passed to execute.
    private ImpTask doReturnMockWhenNewImpTask() {
        PowerMockito.mockStatic(ImpTask.class);
        ImpTask mockImpTask = PowerMockito.mock(ImpTask.class);

        // doReturn stubs execute without calling it during setup.
        doReturn(null).when(mockImpTask).execute(any(List.class));
        try {
            PowerMockito.whenNew(ImpTask.class).withAnyArguments().thenReturn(mockImpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mockImpTask;
    }
}
