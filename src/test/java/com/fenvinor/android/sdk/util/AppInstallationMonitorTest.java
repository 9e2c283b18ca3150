/*
 * Tests the add, lookup and remove paths of AppInstallationMonitor under Robolectric. PowerMock
 * makes new DefaultHttpClient() inside the prepared HttpRequest class return a mock whose execute
 * yields null, so click and conversion requests can be counted without any network. setup puts a
 * fresh set, held by this test, into the singleton, so each test starts empty and can inspect the
 * stored records directly. Launched activities are read from the Robolectric shadow of a
 * MainActivity, and background tasks get to run through a sleep followed by draining the UI
 * looper.
 */
package com.fenvinor.android.sdk.util;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

import android.content.Intent;

import com.fenvinor.android.sdk.MainActivity;
import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.WallInfoModelImpl;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.reflect.Whitebox;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*"})
// 標準ライブラリを置き換えるために必要な設定
@PrepareForTest({DefaultHttpClient.class, HttpRequest.class})
public class AppInstallationMonitorTest {

	// Mock化するあれこれ
	private AppInstallationMonitor mMonitor;
	private MainActivity mActivity;
	// Rebuilt whenever call counts must start from zero; the newest mock is what the next new
	// DefaultHttpClient() returns.
	private DefaultHttpClient mMockDefaultHttpClient;
	
	// 内部変数の書き換え用
	private Set<ADVSClickURLInfoModel> mMonitorAppClickInfos;

	// サンプルURIごとの期待値
	private String ad_id = "100";
	private String advertiser_id = "abc";
	private String dat = "def";
	private String url_scheme = "testapp:";
	private String redirect_url = "https%3A%2F%2Fitunes.apple.com%2Fjp%2Fapp%2Fdiaorisuta-by-gree-guri%2Fid465588102%3Fmt%3D8%26uo%3D4&session_id=abcdefg1234567";
	private String session_id = "ghi";
	// 0 takes the monitor's App branch, so added fixtures are stored and a click request is sent.
	private String conv_type = "0";

	// The rule activates PowerMock while Robolectric stays the runner, and the @PrepareForTest
	// classes are loaded through PowerMock so whenNew can intercept their construction.
	@Rule public PowerMockRule rule = new PowerMockRule();

	@Before
	public void setup() {
		// ログをコマンドラインに出力させる
		ShadowLog.stream = System.out;
		
		mActivity = Robolectric.buildActivity(MainActivity.class).create().get();
		mMonitor = AppInstallationMonitor.getInstance();
		mMockDefaultHttpClient = doReturnNullWhenExecute();
		
		mMonitorAppClickInfos = new HashSet<ADVSClickURLInfoModel>();
		// The monitor is a process-wide singleton, so without replacing its private set by
		// reflection, records from earlier tests would carry over into this one.
		Whitebox.setInternalState(mMonitor, "monitorAppClickInfos", mMonitorAppClickInfos);
	}

	@After
	public void teardown() {
	}

	//////////////////////////////////////////////////////////////////
	// AddMonitorAppClickInfo

	@Test
	// null追加を起こすと例外が起きないで保存されないだけ
	public void testFailToAddNullClickInfo() throws ClientProtocolException, IOException {
		// A null model returns false before any intent or task is made, so no HTTP call and no
		// activity launch can happen.
		Boolean addResult = mMonitor.addMonitorAppClickInfo(mActivity, null);
		assertThat(addResult, is(false));
		
		verify(mMockDefaultHttpClient, never()).execute(any(HttpGet.class));
		verifyNotStartActionViewActivity();
	}

	@Test
	// 同じものはクリック処理をするとしても保存されないので一度だけ
	public void testDontAddDuplicateClickInfo() throws Exception {

		// Stores the record and queues the click request; the 1000 ms wait gives the background
		// task time before the looper is drained.
		Boolean addFirstResult = mMonitor.addMonitorAppClickInfo(mActivity, fixtureADVSClickURLInfoModel());
		assertThat(addFirstResult, is(true));
		assertThat(mMonitorAppClickInfos.size(), is(1));
		runAndWaitThreadTasks(1000);

		verify(mMockDefaultHttpClient).execute(any(HttpGet.class));
		verifyStartActionViewActivity();

		// 呼び出し回数を数え直すためにMockを作り直しておく
		mMockDefaultHttpClient = doReturnNullWhenExecute();
		
		// An equal fixture: remove-then-add keeps the size at 1, yet the click request and the
		// browser launch still happen again, as the single execute on the fresh mock shows.
		Boolean addSecondResult = mMonitor.addMonitorAppClickInfo(mActivity, fixtureADVSClickURLInfoModel());
		assertThat(addSecondResult, is(true));
		assertThat(mMonitorAppClickInfos.size(), is(1));
		runAndWaitThreadTasks(300);
		
		verify(mMockDefaultHttpClient).execute(any(HttpGet.class)); // 同じもの二回目もクリック処理はされる
		verifyStartActionViewActivity();
		
	}

	@Test
	public void testAddMonitorAppClickInfoForConvTypeApp() throws ClientProtocolException, IOException {

		Boolean addFirstResult = mMonitor.addMonitorAppClickInfo(mActivity, fixtureADVSClickURLInfoModel());
		assertThat(addFirstResult, is(true));
		runAndWaitThreadTasks();
		
		verify(mMockDefaultHttpClient).execute(any(HttpGet.class)); // execute()が呼び出されたか確認
		verifyStartActionViewActivity();
		
		// redirect_urlが異なるものを保存できること
		ADVSClickURLInfoModel infoModel2 = fixtureADVSClickURLInfoModel();
		infoModel2.setConvType("0");
		infoModel2.setRedirectUrl("different_redirect_url");
		Boolean addSecondResult = mMonitor.addMonitorAppClickInfo(mActivity, infoModel2);
		assertThat(addSecondResult, is(true));
		runAndWaitThreadTasks();
		
		// times(2) counts both adds, because the mock was not rebuilt between them.
		verify(mMockDefaultHttpClient, times(2)).execute(any(HttpGet.class)); // 2回目のクリック処理もされる
		// For type 0 the one-argument check compares the opened URI with redirect_url.
		verifyStartActionViewActivity(infoModel2);
	}

	@Test
	public void testAddMonitorAppClickInfoForConvTypeWeb() throws ClientProtocolException, IOException {

		// conversion_typeが1のときはクリック処理されないはず
		ADVSClickURLInfoModel infoModel2 = fixtureADVSClickURLInfoModel();
		infoModel2.setConvType("1");
		infoModel2.setRedirectUrl("different_redirect_url");
		// Type 1 skips storing and the click task, so the mock sees no call at all, and the
		// browser opens the URL from UrlBuilder.clickUrl.
		Boolean addSecondResult = mMonitor.addMonitorAppClickInfo(mActivity, infoModel2);
		assertThat(addSecondResult, is(true));
		runAndWaitThreadTasks();
		
		verifyZeroInteractions(mMockDefaultHttpClient); // まったく呼び出されていない
		verifyStartActionViewActivity(infoModel2);
	}

	@Test
	public void testAddMonitorAppClickInfoForConvTypeOther() throws ClientProtocolException, IOException {

		// conversion_typeが0以外のときはクリック処理されないはず
		ADVSClickURLInfoModel infoModel = fixtureADVSClickURLInfoModel();
		// Any conv_type other than the App constant takes the same branch as 1.
		infoModel.setConvType("2");
		infoModel.setRedirectUrl("different_redirect_url");
		Boolean addResult = mMonitor.addMonitorAppClickInfo(mActivity, infoModel);
		assertThat(addResult, is(true));
		runAndWaitThreadTasks();
		
		verifyZeroInteractions(mMockDefaultHttpClient); // まったく呼び出されていない
		verifyStartActionViewActivity(infoModel);
	}

	//////////////////////////////////////////////////////////////////
	// monitorAppClickInfo

	@Test // 空のリストから検索してもヒットしない
	public void testNotFoundMonitorAppClickInfoInEmptyList() {
		ADVSClickURLInfoModel infoFound = mMonitor.monitorAppClickInfo(url_scheme);
		assertThat(infoFound, nullValue());
	}

	@Test // 登録されていないスキームは見つからない
	public void testNotFoundMonitorAppClickInfo() {
		
		// リストに登録しておく
		ADVSClickURLInfoModel infoModel = fixtureADVSClickURLInfoModel();
		// No wait is needed: the record is stored synchronously, and the queued click task does
		// not affect the lookup.
		mMonitor.addMonitorAppClickInfo(mActivity, infoModel);
		
		ADVSClickURLInfoModel infoFound = mMonitor.monitorAppClickInfo("not_duplicate_url_scheme");
		assertThat(infoFound, nullValue());
	}

	@Test // 登録済みのスキームは見つかる
	public void testMonitorAppClickInfo() {
		
		// リストに登録しておく
		ADVSClickURLInfoModel infoModel = fixtureADVSClickURLInfoModel();
		mMonitor.addMonitorAppClickInfo(mActivity, infoModel);
		
		ADVSClickURLInfoModel infoFound = mMonitor.monitorAppClickInfo(url_scheme);
		assertThat(infoFound.url_scheme(), is(url_scheme));
		
	}

	//////////////////////////////////////////////////////////////////
	// removeAndSendMonitorAppClickInfo

	@Test
	public void testFailToRemoveMonitorAppClickInfo() throws ClientProtocolException, IOException {
		
		// nullを削除しようとする
		mMonitor.removeAndSendMonitorAppClickInfo(mActivity, null);
		// Null returns before the set is rebuilt or a conversion is sent, and the set was already
		// empty.
		ADVSClickURLInfoModel infoFound = mMonitor.monitorAppClickInfo(url_scheme);
		assertThat(infoFound, nullValue());
		
		verify(mMockDefaultHttpClient, never()).execute(any(HttpGet.class));
	}

	@Test
	public void testRemoveGivenMonitorAppClickInfo() throws ClientProtocolException, IOException {
		
		// リストに登録しておく
		ADVSClickURLInfoModel infoModel = fixtureADVSClickURLInfoModel();
		mMonitor.addMonitorAppClickInfo(mActivity, infoModel);
		// Lets the click request run, so that together with the conversion the total is two
		// execute calls.
		runAndWaitThreadTasks(300);
		
		// 削除する
		mMonitor.removeAndSendMonitorAppClickInfo(mActivity, fixtureADVSClickURLInfoModel());
		runAndWaitThreadTasks();

		// 削除されているか確認
		ADVSClickURLInfoModel infoFound = mMonitor.monitorAppClickInfo(url_scheme);
		// A distinct but equal fixture was passed for removal; the stored record is dropped
		// because its redirect_url matches, not because it is the same object.
		assertThat(infoFound, nullValue());
		
		// クリックとコンバージョンで2回
		verify(mMockDefaultHttpClient, times(2)).execute(any(HttpGet.class));
	}

	@Test
	public void testRemoveExpiredMonitorAppClickInfo() throws ClientProtocolException, IOException {
		
		// リストに登録しておく
		ADVSClickURLInfoModel infoModel = fixtureADVSClickURLInfoModel();
		infoModel.setClickTime(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000 - 10);
		mMonitor.addMonitorAppClickInfo(mActivity, infoModel);
		runAndWaitThreadTasks();
		
		// 別のURL Schemeにして削除する
		infoModel.setUrlScheme("not_duplicate_url_scheme");
		// The same stored object is passed, so its redirect_url matches and it is left out of the
		// rebuilt set.
		mMonitor.removeAndSendMonitorAppClickInfo(mActivity, infoModel);
		runAndWaitThreadTasks();

		// 削除されているか確認
		ADVSClickURLInfoModel infoFound = mMonitor.monitorAppClickInfo(url_scheme);
		assertThat(infoFound, nullValue());
		
		// クリックとコンバージョンで2回
		verify(mMockDefaultHttpClient, times(2)).execute(any(HttpGet.class));
	}
	
	//////////////////////////////////////////////////////////////////

	// execute()だけを指定してreturn nullが必要
	private DefaultHttpClient doReturnNullWhenExecute() {
		// httpGetをあたかも成功したかのように疑似する
		PowerMockito.mockStatic(DefaultHttpClient.class);
		// The mock answers execute(HttpGet) with null, and whenNew hands it out for every
		// no-argument new DefaultHttpClient(), so each call of this helper replaces the mock in
		// effect.
		final DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);
		try {
			// Stubbing execute needs the try because execute declares checked exceptions.
			when(defaultHttpClientMocked.execute(any(HttpGet.class))).thenReturn(null);
			PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(defaultHttpClientMocked);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return defaultHttpClientMocked;
	}

	// テスト用のクリック情報を作る
	private ADVSClickURLInfoModel fixtureADVSClickURLInfoModel() {
		// Returns a new object on each call, so tests can pass records that are equal but
		// distinct.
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

	// Activityが起動されていないことを確認
	private void verifyNotStartActionViewActivity() {
		ShadowActivity shadowActivity = Shadows.shadowOf(mActivity);
		
		// getNextStartedActivity takes the intent off the shadow's queue, so successive checks see
		// launches in the order they happened.
		Intent startedIntent = shadowActivity.getNextStartedActivity();
		assertThat(startedIntent, nullValue());
	}

	// ACTION_VIEWでActivityが起動されたことを確認
	private void verifyStartActionViewActivity() {
		ShadowActivity shadowActivity = Shadows.shadowOf(mActivity);
		
		Intent startedIntent = shadowActivity.getNextStartedActivity();
		Intent shadowIntent = startedIntent;
		assertThat(shadowIntent.getAction(), is(Intent.ACTION_VIEW));
	}

	// ACTION_VIEWで起動され、開いたURLがinfoに合っていることを確認
	private void verifyStartActionViewActivity(ADVSClickURLInfoModel info) {
		ShadowActivity shadowActivity = Shadows.shadowOf(mActivity);
		
		Intent startedIntent = shadowActivity.getNextStartedActivity();
		Intent shadowIntent = startedIntent;
		assertThat(shadowIntent.getAction(), is(Intent.ACTION_VIEW));
		
		// Mirrors the monitor's branch: type 0 opens redirect_url, and any other type opens the
		// URL from UrlBuilder.clickUrl.
		if (info.conv_type().equals("0")) {
			assertThat(shadowIntent.getData().toString(), is(info.redirect_url()));
		} else {
			assertThat(shadowIntent.getData().toString(), is(UrlBuilder.clickUrl(mActivity, info)));
		}
	}

	// スレッドのタスクを待つ(100 msec)
	private void runAndWaitThreadTasks() {
		// 100 ms is the default wait when a test gives none.
		runAndWaitThreadTasks(100);
	}
	
	// スレッドのタスクを待ってからUIスレッドのタスクを実行する
	private void runAndWaitThreadTasks(long waitTime) {
		
		try {
			// The sleep gives the background request time to run before verify counts calls;
			// ShadowLooper then runs work queued on the main looper.
			Thread.sleep(waitTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		ShadowLooper.runUiThreadTasks();
	}

}
