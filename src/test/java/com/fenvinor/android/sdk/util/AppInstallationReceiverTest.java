/*
 * Robolectric tests for AppInstallationReceiver that count HTTP GETs instead of sending them.
 * PowerMock replaces DefaultHttpClient, so construction inside the prepared classes yields a mock
 * whose execute returns null. Each test then delivers a package-added intent to the receiver. One
 * test sends the intent with nothing registered and expects no request. The other first registers
 * click info with AppInstallationMonitor, lets background work and main-looper tasks drain, and
 * then expects two requests in total.
 */
package com.fenvinor.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.WallInfoModelImpl;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*"})
@PrepareForTest({
	DefaultHttpClient.class, HttpRequest.class
})
public class AppInstallationReceiverTest {
	private String ad_id = "100";
	private String advertiser_id = "abc";
	private String dat = "def";
	private String url_scheme = "urlscheme:testapp:";
	private String redirect_url = "https%3A%2F%2Fitunes.apple.com%2Fjp%2Fapp%2Fdiaorisuta-by-gree-guri%2Fid465588102%3Fmt%3D8%26uo%3D4&session_id=abcdefg1234567";
	private String session_id = "ghi";
	private String conv_type = "0";
	
	private AppInstallationReceiver mAppInstallationReceiver;
	private Intent mIntent;
	private Context mContext;
	private DefaultHttpClient mMockDefaultHttpClient;

	@Rule
	public PowerMockRule rule = new PowerMockRule();

	@Before
	public void setup() {
		ShadowLog.stream = System.out;
		mMockDefaultHttpClient = doReturnNullWhenExecute();
		mAppInstallationReceiver = new AppInstallationReceiver();
		mIntent = new Intent(Intent.ACTION_PACKAGE_ADDED);
		// Uri.parse splits this into scheme "urlscheme" and scheme-specific part "testapp:", the
		// same text the fixture sets as its URL scheme.
		mIntent.setData(Uri.parse(url_scheme));
		mContext = RuntimeEnvironment.getApplication().getApplicationContext();
	}

	@After
	public void teardown() {
	}

	@Test
	public void testFailOnReceive() {
		mAppInstallationReceiver.onReceive(mContext, mIntent);
		// The catch exists only because execute declares IOException; inside verify Mockito
		// records the check rather than invoking the mocked method for real.
		try {
			Mockito.verify(mMockDefaultHttpClient, Mockito.never()).execute(
				(HttpUriRequest) Matchers.any(HttpGet.class));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void testOnReceive() {
		AppInstallationMonitor monitor = AppInstallationMonitor.getInstance();
		monitor.addMonitorAppClickInfo(mContext, fixtureADVSClickURLInfoModel());
		runAndWaitThreadTasks();
		mAppInstallationReceiver.onReceive(mContext, mIntent);
		runAndWaitThreadTasks();
		try {
			// The count spans both runAndWaitThreadTasks rounds, since the same mock records every
			// call made after setup.
			Mockito.verify(mMockDefaultHttpClient, Mockito.times(2)).execute(
				(HttpUriRequest) Matchers.any(HttpGet.class));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void runAndWaitThreadTasks() {
		runAndWaitThreadTasks(100L);
	}

	// Sleeps so background threads can finish, then runs tasks queued on the Robolectric main
	// looper, so post-execute callbacks happen before verification. The wait is a fixed delay of
	// 100 ms by default, not a real await.
	private void runAndWaitThreadTasks(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ShadowLooper.runUiThreadTasks();
	}

	private DefaultHttpClient doReturnNullWhenExecute() {
		PowerMockito.mockStatic(DefaultHttpClient.class);
		DefaultHttpClient defaultHttpClientMocked = (DefaultHttpClient) PowerMockito
			.mock(DefaultHttpClient.class);
		try {
			// execute on any HttpGet returns null, and any intercepted new DefaultHttpClient()
			// yields this one mock, so every request lands on a single object that can be
			// verified.
			Mockito.when(defaultHttpClientMocked.execute((HttpUriRequest) Matchers.any(HttpGet.class)))
				.thenReturn(null);
			PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments()
				.thenReturn(defaultHttpClientMocked);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultHttpClientMocked;
	}
	
	// Builds the click record registered in testOnReceive, using WallInfoModelImpl as the concrete
	// model.
	private ADVSClickURLInfoModel fixtureADVSClickURLInfoModel() {
		ADVSClickURLInfoModel infoModel = new WallInfoModelImpl();
		infoModel.setAdId(ad_id);
		infoModel.setAdvertiserId(advertiser_id);
		infoModel.setDat(dat);
		infoModel.setUrlScheme("testapp:");
		infoModel.setConvType(conv_type);
		infoModel.setRedirectUrl(redirect_url);
		infoModel.setSessionId(session_id);
		return infoModel;
	}
}
