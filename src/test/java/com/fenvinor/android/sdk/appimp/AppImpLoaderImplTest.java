/*
 * Tests AppImpLoaderImpl under Robolectric with PowerMock, intercepting construction of
 * DefaultHttpClient inside the prepared classes so no real network call is made. Setup marks SDK
 * initialization done, clears the init exception, builds a loader through
 * AppDavis.createAppImpLoader on a MainActivity and attaches a mocked listener. Each test arranges
 * either the init state or the mocked client's answer, then calls notifyAppImp. It sleeps so the
 * background work can finish and drains the main looper so onPostExecute runs. Finally it verifies
 * which listener callback fired.
 */
package com.fenvinor.android.sdk.appimp;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.MainActivity;
import com.fenvinor.android.sdk.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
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
import org.robolectric.shadows.ShadowLog;

/**
 *
 * Test cases of AppImpLoaderImpl class
 * - Network requests through DefaultHttpClient are mocked.
 * - The listener callbacks are verified on a mocked listener set on setup()
 *
 */

@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*", "org.json.*"})
@PrepareForTest({ ADVSAppImpLoadListener.class,
  DefaultHttpClient.class,
  HttpRequest.class
})

public class AppImpLoaderImplTest {

  // Lets PowerMock's class loading work under the Robolectric runner; PowerMockIgnore keeps
  // Robolectric, Android and org.json classes on the normal loader.
  @Rule
  public PowerMockRule rule = new PowerMockRule();
  private MainActivity mActivity;
  private ADVSAppImpLoader mAppImpLoader;
  private ADVSAppImpLoadListener mMockListener;

  @Before
  public void setup() {
    // Sends Android log output to standard out during test runs.
    ShadowLog.stream = System.out;


    mActivity = Robolectric.buildActivity(MainActivity.class).create().get();
    // These statics are shared by every loader and are polled by its background loop, so they are
    // reset before each test because one test changes them.
    AppDavis.ADVSInitStatus = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeDone;
    AppDavis.ADVSInitException = null;

    mMockListener = mockAppImpLoadListener();

    mAppImpLoader = AppDavis.createAppImpLoader(mActivity);
    mAppImpLoader.setOnAppImpLoadListener(mMockListener);
  }

  @After
  public void teardown() {
  }

  @Test
  public void testFailWhenInitializationWasFailed() {
    // The status stays non-done while the exception is set, so the background loop leaves through
    // its exception branch and the listener gets "error".
    AppDavis.ADVSInitStatus        = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeError;
    AppDavis.ADVSInitException      = new Exception("error");

    mAppImpLoader.notifyAppImp();

    runAndWaitThreadTasks();

    verify(mMockListener, never()).appImpLoaderDidFinishNotifyingApp();
    verify(mMockListener).appImpLoaderDidFailToNotifyingAppError("error");
  }

  @Test
  public void testFailWhenHttpRequestExceptionOccured() {
    // The expected text is "Null Response", not the timeout's empty message, so this check depends
    // on how HttpRequest reports the thrown timeout.
    doThrowWhenHttpClientExecute();
    mAppImpLoader.notifyAppImp();

    // If the wait is shorter than the background work, the result has not been posted yet and both
    // verifications fail.
    runAndWaitThreadTasks(300);

    verify(mMockListener, never()).appImpLoaderDidFinishNotifyingApp();
    verify(mMockListener).appImpLoaderDidFailToNotifyingAppError("Null Response");
  }

  @Test
  public void testNotifyAppImp() {
    // The client answers status 200 with a JSON body; success here only needs appImpRequest to
    // return without throwing.
    doReturnMockWhenHttpClientExecute();
    mAppImpLoader.notifyAppImp();

    runAndWaitThreadTasks();

    verify(mMockListener).appImpLoaderDidFinishNotifyingApp();
    verify(mMockListener, never()).appImpLoaderDidFailToNotifyingAppError(anyString());

  }

  private void runAndWaitThreadTasks() {
    runAndWaitThreadTasks(100);
  }
  // Uses a fixed sleep instead of waiting on the task, so timing governs whether the posted result
  // exists before the looper is drained.
  private void runAndWaitThreadTasks(long sleepMillis) {
    // wait until any runnables are posted by helper thread
    try {
      Thread.sleep(sleepMillis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // run all runnables posted to main thread
    ShadowLooper.runUiThreadTasks();

  }


  // Both callbacks are stubbed to do nothing, so the tests can count calls with verify.
  private ADVSAppImpLoadListener mockAppImpLoadListener() {
    ADVSAppImpLoadListener mockAppListener = PowerMockito.mock(ADVSAppImpLoadListener.class);

    doNothing().when(mockAppListener).appImpLoaderDidFailToNotifyingAppError(anyString());
    doNothing().when(mockAppListener).appImpLoaderDidFinishNotifyingApp();

    return mockAppListener;
  }

  private void doThrowWhenHttpClientExecute() {
    // Together with whenNew below, this makes new DefaultHttpClient() in the prepared classes
    // return the mock whose execute throws.
    PowerMockito.mockStatic(DefaultHttpClient.class);
    DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);

    try {
      when(defaultHttpClientMocked.execute(any(HttpGet.class))).thenThrow(
        new ConnectTimeoutException(""));

      PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(
        defaultHttpClientMocked);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void doReturnMockWhenHttpClientExecute() {
    ByteArrayInputStream sbis = null;
    try {
      // The entity hands out this single stream; it is never reset, so the body can be read only
      // once.
      sbis = new ByteArrayInputStream(
        "{\"responseCode\":200,\"response\":\"EApBAu\"}".getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    HttpEntity mockHttpEntity = mock(HttpEntity.class);
    try {
      when(mockHttpEntity.getContent()).thenReturn(sbis);
    } catch (IllegalStateException | IOException e) {
      e.printStackTrace();
    }

    StatusLine mockStatusLine = mock(StatusLine.class);
    when(mockStatusLine.getStatusCode()).thenReturn(200);

    CloseableHttpResponse mockResponse = mock(CloseableHttpResponse.class);
    when(mockResponse.getStatusLine()).thenReturn(mockStatusLine);
    when(mockResponse.getEntity()).thenReturn(mockHttpEntity);

    PowerMockito.mockStatic(DefaultHttpClient.class);
    DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);

    try {
      // The any(HttpGet.class) matcher stubs only the single-request execute overload; calls
      // through other overloads get the mock's default null.
      when(defaultHttpClientMocked.execute(any(HttpGet.class))).thenReturn(mockResponse);

      PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(
        defaultHttpClientMocked);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
