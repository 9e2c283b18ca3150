/*
 * Robolectric tests for ImpTask. PowerMock intercepts construction of DefaultHttpClient so each
 * HTTP GET gets a canned 200 response. One test starts 200 tasks at once and the other checks that
 * a finished task records its ad in ImpTaskInfoCache. ImpTaskInfoCache is static, so teardown
 * clears it to keep the tests apart.
 */
package com.fenvinor.android.sdk.http;

import com.fenvinor.android.sdk.MainActivity;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.InstreamInfoModelImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.hamcrest.CoreMatchers;
import org.json.JSONException;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * PowerMockIgnore leaves the listed packages to the normal class loader. PrepareForTest rewrites
 * HttpRequest and ImpTask, which is what lets whenNew catch their "new DefaultHttpClient()" calls.
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*","android.*","org.json.*" }) 
// PowerMockでテストするクラスで使うライブラリ類
@PrepareForTest({ DefaultHttpClient.class, HttpRequest.class, ImpTask.class })
// モック化するクラス
public class ImpTaskTest {
	// Built in setup and passed to each ImpTask as its Context.
	private MainActivity mActivity;
	
	// The rule enables PowerMock here, because @RunWith is already taken by RobolectricTestRunner.
	@Rule
	public PowerMockRule rule = new PowerMockRule();

	// Logs from Robolectric go to standard output, and a created MainActivity supplies the
	// Context.
	@Before
	public void setup() {
		// RobolectricのLogにコンソール出力する
		ShadowLog.stream = System.out;
		
		// バックグラウンドとUIスレッドのスケジューラを一時停止する
		
		mActivity =  Robolectric.buildActivity(MainActivity.class).create().get();
	}

	// Clears the static cache after every test so cached ads do not carry over to the next one.
	@After
	public void teardown() {
		// キャッシュをクリア
		ImpTaskInfoCache.clear();
	}
	
	// Has no assertion: it passes if creating and executing 200 tasks throws nothing.
	@Test
	public void testManyAsyncTask() throws JSONException {
		// HttpClientのexecuteをモック実装に置き換える
		doReturnMockWhenHttpClientExecute();
		
		// AsyncTaskを大量に実行
		for (int i = 0; i < 200; i++) {
			List<ADVSClickURLInfoModel> adDatas = new ArrayList<ADVSClickURLInfoModel>();
			// Uses the first of the two items in the sample JSON.
			adDatas.add((ADVSClickURLInfoModel) InstreamInfoModelImpl.parseJson(instreamAdJsonString()).get(0));
			
			ImpTask impTask = new ImpTask(mActivity);
			impTask.execute(adDatas);
		}
	}
	
	// Checks that the ad is absent from the cache before the task runs and present after it
	// finishes.
	@Test
	public void testCachedImpTask() throws JSONException, HttpRequestException {
		// HttpClientのexecuteをモック実装に置き換える
		doReturnMockWhenHttpClientExecute();
		
		// データ作成
		List<ADVSClickURLInfoModel> adDatas = new ArrayList<ADVSClickURLInfoModel>();
		adDatas.add((ADVSClickURLInfoModel) InstreamInfoModelImpl.parseJson(instreamAdJsonString()).get(0));
		
		// キャッシュ無いので非キャッシュ
		Assert.assertThat(ImpTaskInfoCache.contains(adDatas.get(0)), CoreMatchers.is(false));
		
		// AsyncTaskを実行
		ImpTask impTask = new ImpTask(mActivity);
		impTask.execute(adDatas);
		// onPostExecute only runs once the queued UI tasks are run, so the assertion has to come
		// after this call.
		runAndWaitThreadTasks();
		
		// キャッシュされているか確認
		Assert.assertThat(ImpTaskInfoCache.contains(adDatas.get(0)), CoreMatchers.is(true));
	}
	
	private void runAndWaitThreadTasks() {
		// Waits one second by default.
		runAndWaitThreadTasks(1000);
	}
	
	// Sleeps in real time to give the background work time to finish, then runs the tasks queued
	// on Robolectric's UI looper, such as onPostExecute. If the background work takes longer than
	// ms, its result is not run yet.
	private void runAndWaitThreadTasks(long ms) {
		// スレッドタスクの終了を待つ
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 負荷のかかる処理のあとにonPostExecuteを実行するために、UIスレッドのタスクを実行
		ShadowLooper.runUiThreadTasks();
	}
	
	private String instreamAdJsonString() {
		// Sample response with two items; the tests use only the first.
		return "{\"visual_format\":\"0\",\"items\":[{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"340\",\"position\":\"3\","
				+ "\"icon_creative_url\":\"http://banner.cdn.example/img/instream-icon/b94/b943291170154d28b01c00097ade213e13355032\",\"description\":\"\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\","
				+ "\"creative_url\":\"http://banner.cdn.example/img/b94/b943291170154d28b01c00097ade213e13355032\",\"url_scheme\":\"sample_url_scheme://\","
				+ "\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4M7KEydGjbt3cle78osoL0Uy7ip1yLSgQ\","
				+ "\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"}," 
				+ "{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"341\",\"position\":\"6\",\"icon_creative_url\":\"http://banner.cdn.example/img/instream-icon/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"description\":\"\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\",\"creative_url\":\"http://banner.cdn.example/img/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"url_scheme\":\"sample_url_scheme://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4JyvQlrrQwQN4HYy2PpY2p05gUv4TEJbD\",\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"}]}";
	}
	
	// Builds a chain of mocks: the client's execute returns a response whose status line gives 200
	// and whose entity content is a fixed byte stream.
	private void doReturnMockWhenHttpClientExecute() {
		ByteArrayInputStream sbis = null;
		try {
			// One stream instance is returned by every getContent call on this entity.
			sbis = new ByteArrayInputStream("SOMETHING".getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The catch is needed because getContent declares IOException, even though stubbing a mock
		// does not throw it.
		HttpEntity mockHttpEntity = (HttpEntity)PowerMockito.mock(HttpEntity.class);
		try {
			PowerMockito.when(mockHttpEntity.getContent()).thenReturn(sbis);
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
		}
		
		StatusLine mockStatusLine = (StatusLine)PowerMockito.mock(StatusLine.class);
		PowerMockito.when(mockStatusLine.getStatusCode()).thenReturn(200);
		
		CloseableHttpResponse mockResponse = (CloseableHttpResponse)PowerMockito.mock(CloseableHttpResponse.class);
		PowerMockito.when(mockResponse.getStatusLine()).thenReturn(mockStatusLine);
		PowerMockito.when(mockResponse.getEntity()).thenReturn(mockHttpEntity);
		
		// クラスメソッドのモック化
		PowerMockito.mockStatic(DefaultHttpClient.class);
		// HttpClientのモック
		DefaultHttpClient defaultHttpClientMocked =  (DefaultHttpClient) PowerMockito.mock(DefaultHttpClient.class);
		// newで生成して、executeでレスポンスを返す（嘘）
		try {
			// The cast picks the execute(HttpUriRequest) overload; the matcher accepts any
			// HttpGet.
			PowerMockito.when(defaultHttpClientMocked.execute((HttpUriRequest) Mockito.any(HttpGet.class))).thenReturn(mockResponse); 
			// Any no-argument "new DefaultHttpClient()" in the prepared classes now returns this
			// mock.
			PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(defaultHttpClientMocked);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
