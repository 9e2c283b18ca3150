/*
 * Tests InstreamAdPlacerImpl under Robolectric, with PowerMock replacing HTTP client, impression
 * task and view binder construction. setup marks SDK init as done, builds a placer with a mock
 * listener and mock binder, and each test then drives loadAd or placeAd. Loading tests sleep on
 * the real clock and then flush the main looper, so background requests finish and their
 * onPostExecute callbacks reach the mock listener. Helpers arrange the mocked HTTP client to throw
 * or to return a fixed two-ad JSON body, and make new ImpTask construction yield a mock. teardown
 * empties the impression cache so earlier placements cannot suppress impressions in later tests.
 */
package com.fenvinor.android.sdk.instream;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyList;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.MainActivity;
import com.fenvinor.android.sdk.R;
import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.http.ImpTask;
import com.fenvinor.android.sdk.http.ImpTaskInfoCache;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.ADVSInstreamInfoModel;
import com.fenvinor.android.sdk.model.InstreamInfoModelImpl;
import com.fenvinor.android.sdk.util.ImageCache;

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
import org.json.JSONException;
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
 * インストリーム広告ロード処理テスト
 *
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({ "org.robolectric.*", "android.*", "org.json.*" })
@PrepareForTest({ 
	// Classes listed here are prepared by PowerMock so that their constructors and static calls
	// can be stubbed by whenNew and mockStatic in the helpers.
	ADVSInstreamAdPlacerListener.class, 
	DefaultHttpClient.class, 
	ImpTask.class,
	HttpRequest.class,
	InstreamAdPlacerImpl.class
})
public class InstreamAdPlacerImplTest {
	// Applies PowerMock as a rule, since the class runner is already RobolectricTestRunner.
	@Rule
    public PowerMockRule rule = new PowerMockRule();
	
	private MainActivity mActivity;
	private ADVSInstreamAdPlacerListener mMockListener;
	private ADVSInstreamAdPlacer mPlacer;
	
	@Before
	public void setup() {
		ShadowLog.stream = System.out;
		
		
		// A real created activity supplies the Context for the placer and for the views the tests
		// build.
		mActivity = Robolectric.buildActivity(MainActivity.class).create().get();
        
        // appDavisInit
        AppDavis.ADVSInitStatus = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeDone;
        // Setting the status to Done lets doInBackground issue its request on the first pass
        // instead of polling.
        AppDavis.ADVSInitException = null;
        
        mMockListener = mockInstreamAdPlacerListener();
        // Created after init is marked done. Only the placer's public interface is used except
        // where Whitebox reads private state.
        mPlacer = AppDavis.createInstreamAdPlacer(mActivity, "");
        // The listener is set before the mock binder is registered, so registerAdViewBinder copies
        // it onto the mock.
        mPlacer.setAdListener(mMockListener);
        // bind用のViewBinderをMock
        mPlacer.registerAdViewBinder(mockInstreamAdViewBinderImpl());
	}
	
	@After
	public void teardown() {
		// Placed ads enter the static impression cache, so it is cleared to keep tests
		// independent.
		ImpTaskInfoCache.clear();
	}
	
	/**
	 * 初期化失敗時に広告読み込みを行わないことを検証する
	 */
	@Test
	public void testFailWhenInitializationWasFailed() {
        // AppDavisの初期化を失敗させる
        AppDavis.ADVSInitStatus = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeError;
        // With the status left at Error, the task keeps polling and never requests, so no success
        // callback can arrive within the wait.
        AppDavis.ADVSInitException = new Exception("error");
        
		// 広告ロード開始
        mPlacer.loadAd();
		// The default 100 ms wait equals one poll interval; the assertion only checks that
		// onAdsLoaded was not called.
		runAndWaitThreadTasks();

		// ロード結果が返ってこないことを検証
		verify(mMockListener, never()).onAdsLoaded(anyList());
	}
	
	/**
	 * httpClientが失敗時の挙動を検証する
	 */
	@Test
	public void testFailWhenHttpRequestExceptionOccured() {
		// httpClientの実行時に失敗するよう仕向ける
		doThrowWhenHttpClientExecute();
		
		// 広告ロード
        mPlacer.loadAd();
        // The connect timeout thrown by the mocked client is expected to surface as an
        // HttpRequestException, so onPostExecute reports a failure.
        runAndWaitThreadTasks(300);

		// 常に失敗側が呼び出され、成功側は呼び出されないことを検証する
		verify(mMockListener, never()).onAdsLoaded(anyList());
		// The exact message comes from the request layer's handling of the failed call, and the
		// test expects "Null Response".
		verify(mMockListener).onAdsLoadedFail(eq("Null Response"));
	}
	
	/**
	 * 広告の取得に成功した時に正しく処理がされることを検証する
	 */
	@Test
	public void testLoadInstreamAds() {
		// モックの広告情報が返るよう仕向ける
		doReturnMockWhenHttpClientExecute();
		
		// 広告ロード
        mPlacer.loadAd();
        // Allows up to a second for the mocked request and the JSON parse before onPostExecute is
        // flushed.
        runAndWaitThreadTasks(1000);
		
		ArgumentCaptor<List> argument = ArgumentCaptor.forClass(List.class);
		// 成功側が呼び出されているが、失敗側が呼び出されていないことを検証する
		verify(mMockListener).onAdsLoaded(argument.capture());
		verify(mMockListener, never()).onAdsLoadedFail(anyString());
		// The fixture has two items, so the models must arrive in response order with ad_id "340"
		// first and "341" second.
		assertThat(argument.getValue().size(), is(2));
		ADVSClickURLInfoModel firstInfo = (ADVSClickURLInfoModel)argument.getValue().get(0);
		ADVSClickURLInfoModel secondInfo = (ADVSClickURLInfoModel)argument.getValue().get(1);
		assertThat(firstInfo.ad_id(), is("340"));
		assertThat(secondInfo.ad_id(), is("341"));
	}
	
	/**
	 * 広告のロード時にシーケンス番号を加算する
	 */
	@Test
	public void testIncrementSequenceAfterLoadAds() {
		// sequence is private with no getter, so Whitebox reads it by field name; renaming the
		// field breaks this test.
		int sequence = Whitebox.getInternalState(mPlacer, "sequence");
		assertThat(sequence, is(0));
		
		// ロード開始　※同一のPlacerで2回連続でリクエストを行う
		doReturnMockWhenHttpClientExecute();
		mPlacer.loadAd();
		// The first load waits longest because it also covers first-time class loading and mock
		// setup.
		runAndWaitThreadTasks(4000);
		
		sequence = Whitebox.getInternalState(mPlacer, "sequence");
		assertThat(sequence, is(1));
		
		// ロード開始
		doReturnMockWhenHttpClientExecute();
        mPlacer.loadAd();
        runAndWaitThreadTasks(1000);

		sequence = Whitebox.getInternalState(mPlacer, "sequence");
		assertThat(sequence, is(2));
	}
	
	/**
	 * インストリーム広告の配置時にインプレッション送信が実行されることを検証する
	 * 
	 * @throws JSONException
	 */
	@Test
	public void testPlaceAd() throws JSONException {
		View convertView = new View(mActivity);
		ViewGroup parent = new ViewGroup(mActivity) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {}
		};
		
		// Must run before placeAd, since placeAd constructs its ImpTask with new.
		ImpTask mockImpTask = doReturnMockWhenNewImpTask();
		// Models come straight from the fixture JSON, without any network load, so placeAd is
		// tested on its own.
		List<InstreamInfoModelImpl> modelImpls = InstreamInfoModelImpl.parseJson(instreamAdJsonString());
		mPlacer.placeAd(modelImpls.get(0), convertView, parent);
		
		ArgumentCaptor<List> argument = ArgumentCaptor.forClass(List.class);
		// The captured argument is the varargs list passed to execute, holding only the placed
		// model.
		verify(mockImpTask).execute(new List[]{argument.capture()});
		assertThat(argument.getValue().size(), is(1));
		ADVSClickURLInfoModel info= (ADVSClickURLInfoModel)argument.getValue().get(0);
		assertThat(info.ad_id(), is("340"));
	}
	
	/**
	 * 同じインストリーム広告はインプレッション発火がされない事を検証する
	 * 
	 * @throws JSONException 
	 */
	@Test
	public void testSkipToExecuteImpTask() throws JSONException {
		ViewGroup parent = new ViewGroup(mActivity) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {}
		};

		// モックの広告情報が返るよう仕向ける
		doReturnMockWhenHttpClientExecute();
		
		// モックの広告を表示
		List<InstreamInfoModelImpl> modelImpls = InstreamInfoModelImpl.parseJson(instreamAdJsonString());
		// The first placement uses the real ImpTask, which goes through the mocked HTTP client;
		// the wait lets it finish and enter the model in the impression cache.
		mPlacer.placeAd(modelImpls.get(0), new View(mActivity), parent);
		
		// レスポンスを待つ
		runAndWaitThreadTasks(2000);
		
		// モックの広告インプレッションが送信されないことを検証する
		ImpTask mockImpTask = doReturnMockWhenNewImpTask();
		// A new View but the same model, so placeAd rebinds and then skips the impression because
		// the cache already holds the model.
		mPlacer.placeAd(modelImpls.get(0), new View(mActivity), parent);
		verify(mockImpTask, never()).execute(new List[]{any(List.class)});
		
		// ad_id is a String, so appending 1 turns "340" into "3401". The cache then no longer
		// recognises the model, and the mock task must run once.
		modelImpls.get(0).setAdId(modelImpls.get(0).ad_id() + 1);
		mPlacer.placeAd(modelImpls.get(0), new View(mActivity), parent);
		verify(mockImpTask).execute(new List[]{any(List.class)});
	}
	
	/**
	 * テキストのみの広告がタイトルとメイン画像を表示することを検証する
	 */
	@Test
	public void testPlaceTextOnlyAd() throws JSONException {
		doReturnMockWhenNewImpTask();
		// Swapping the fixture's visual_format from "0" to "5" selects the text-only layout when
		// the view is created.
		InstreamInfoModelImpl ad = InstreamInfoModelImpl.parseJson(
				instreamAdJsonString().replace("\"visual_format\":\"0\"", "\"visual_format\":\"5\"")).get(0);
		Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Pre-filling the image cache under the creative URL lets the binder set the image
		// synchronously, with no download.
		ImageCache.setImage(ad.creative_url(), image);

		// A fresh placer is used so that its real default binder, not the mock from setup, creates
		// and fills the view; the null convertView forces createView.
		View view = AppDavis.createInstreamAdPlacer(mActivity, "").placeAd(ad, null, new FrameLayout(mActivity));

		assertThat(((TextView) view.findViewById(R.id.appdavis_instream_advertiser_name)).getText().toString(), is("サンプルアプリ"));
		ImageView mainImage = (ImageView) view.findViewById(R.id.appdavis_instream_ad_image);
		// Identity match, the ImageView must hold the exact cached bitmap.
		assertThat(((BitmapDrawable) mainImage.getDrawable()).getBitmap(), is(image));
	}
	

	// ----- テスト用ヘルパーメソッド -----
	
	private void runAndWaitThreadTasks() {
		runAndWaitThreadTasks(100);
	}

	// Sleeps on the real clock so background threads can finish, then runs queued main-looper
	// tasks such as onPostExecute; a shorter time than the work needs makes the listener checks
	// fail.
	private void runAndWaitThreadTasks(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		ShadowLooper.runUiThreadTasks();
	}
	
	private ADVSInstreamAdPlacerListener mockInstreamAdPlacerListener() {
		// Every listener callback is stubbed as a no-op so calls are only recorded for verify.
		ADVSInstreamAdPlacerListener mockAppListener = PowerMockito.mock(ADVSInstreamAdPlacerListener.class);
		doNothing().when(mockAppListener).onAdsLoaded(anyList());
		doNothing().when(mockAppListener).onAdsLoadedFail(anyString());
		doNothing().when(mockAppListener).onAdClicked(anyString());
		doNothing().when(mockAppListener).onAdImageLoadedFail(anyString(), anyString());
		return mockAppListener;
	}
	
	private void doThrowWhenHttpClientExecute() {
		// Any DefaultHttpClient created with no arguments after this is the mock, and its execute
		// throws ConnectTimeoutException.
		PowerMockito.mockStatic(DefaultHttpClient.class);
		DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);
		
		try {
			when(defaultHttpClientMocked.execute((HttpUriRequest)any(HttpGet.class)))
					.thenThrow(new ConnectTimeoutException(""));
		
			PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(defaultHttpClientMocked);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doReturnMockWhenHttpClientExecute() {
		// レスポンス結果としてモックデータが返るように設定する
		ByteArrayInputStream initStream = null;
		try {
			// The response body is the fixture JSON encoded as UTF-8, since it contains non-ASCII
			// text.
			initStream = new ByteArrayInputStream(instreamAdJsonString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpEntity httpEntityMock = mock(HttpEntity.class);
		try {
			when(httpEntityMock.getContent())
					.thenReturn(initStream);
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
		}
		
		StatusLine statusLineMock = mock(StatusLine.class);
		// Status 200 and an entity with that stream make the request read the fixture as a
		// successful response.
		when(statusLineMock.getStatusCode()).thenReturn(200);
		CloseableHttpResponse httpResponseMock = mock(CloseableHttpResponse.class);
		when(httpResponseMock.getStatusLine()).thenReturn(statusLineMock);
		when(httpResponseMock.getEntity()).thenReturn(httpEntityMock);
		
		// DefaultHttpClientのexecuteをモック結果に差し替えにする
		PowerMockito.mockStatic(DefaultHttpClient.class);
		DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);
		
		try {
			when(defaultHttpClientMocked.execute((HttpUriRequest)any(HttpGet.class)))
					.thenReturn(httpResponseMock);
		
			// Stubbing is done through whenNew, so only code constructing DefaultHttpClient with
			// no arguments receives this mock.
			PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(defaultHttpClientMocked);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private String instreamAdJsonString() {
		// Fixture with visual_format "0" and two items, ad_id "340" at position 3 and ad_id "341"
		// at position 6, which the load and place tests assert on.
		String response = "{\"visual_format\":\"0\",\"items\":[{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"340\",\"position\":\"3\",\"icon_creative_url\":\"http://banner.cdn.example/mtbimg/instream-icon/b94/b943291170154d28b01c00097ade213e13355032\",\"description\":\"\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\",\"creative_url\":\"http://banner.cdn.example/mtbimg/b94/b943291170154d28b01c00097ade213e13355032\",\"url_scheme\":\"sample_url_scheme://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4M7KEydGjbt3cle78osoL0Uy7ip1yLSgQ\",\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"},{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"341\",\"position\":\"6\",\"icon_creative_url\":\"http://banner.cdn.example/mtbimg/instream-icon/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"description\":\"\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\",\"creative_url\":\"http://banner.cdn.example/mtbimg/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"url_scheme\":\"sample_url_scheme://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4JyvQlrrQwQN4HYy2PpY2p05gUv4TEJbD\",\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"}]}";
		return response;
	}
	
	private ImpTask doReturnMockWhenNewImpTask () {
		PowerMockito.mockStatic(ImpTask.class);
		ImpTask mockImpTask = PowerMockito.mock(ImpTask.class);
		// execute is stubbed to return null, so no background work runs and only the call is
		// recorded.
		doReturn(null).when(mockImpTask).execute((List)any(List.class));
		
		try {
			// withAnyArguments matches placeAd's new ImpTask(context).
			PowerMockito.whenNew(ImpTask.class).withAnyArguments().thenReturn(mockImpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mockImpTask;
	}
	
	private InstreamAdViewBinderImpl mockInstreamAdViewBinderImpl() {
		InstreamAdViewBinderImpl mockBinder = PowerMockito.mock(InstreamAdViewBinderImpl.class);
		// bindAdData is stubbed as a no-op so placing works on plain Views with none of the ad
		// layout's child views.
		doNothing().when(mockBinder).bindAdData((View)any(View.class), (ADVSInstreamInfoModel)any(ADVSInstreamInfoModel.class));
		return mockBinder;
	}
}
