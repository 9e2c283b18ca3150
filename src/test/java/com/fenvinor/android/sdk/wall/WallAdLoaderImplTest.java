/*
 * Drives WallAdLoaderImpl against a Robolectric-built MainActivity with a mocked listener. Each
 * test sets the static AppDavis init state and calls show. It then sleeps so the background wait
 * can end and flushes UI-thread tasks. Finally it checks which activity intent, if any, the host
 * started and which callbacks fired. Success runs cover the default and the custom activity class;
 * the failure run sets an error status with an exception message.
 */
package com.fenvinor.android.sdk.wall;

import android.content.Intent;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.MainActivity;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.Assert;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({ "org.robolectric.*", "android.*", "org.json.*" })
@PrepareForTest(ADVSWallAdLoadListener.class)

public class WallAdLoaderImplTest {

  @Rule
  public PowerMockRule rule = new PowerMockRule();
  
  private ADVSWallAdLoader mWallAdLoader;
  private ADVSWallAdLoadListener mMockListener;
  private MainActivity mActivity;
  
  @Before
  public void setup() {
    ShadowLog.stream = System.out;
    
    mActivity = Robolectric.buildActivity(MainActivity.class).create().get();
    
    // Marking init done with no exception lets the loader's wait loop exit at once; the failure
    // test overwrites these statics.
    AppDavis.ADVSInitStatus = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeDone;
    AppDavis.ADVSInitException = null;
    
    mMockListener = mockListener();
    mWallAdLoader = AppDavis.createWallAdLoader(mActivity);
    mWallAdLoader.setOnWallAdLoadListener(mMockListener);


  }

  @After
  public void teardown() {
  }
  
  @Test
  public void testFailWhenInitializationWasFailed(){
    // - Arrange
    AppDavis.ADVSInitStatus = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeError;
    // A status other than done, plus an exception, makes the wait break at once with the message
    // "error", which the listener must receive exactly.
    AppDavis.ADVSInitException = new Exception("error");
    
    // - Act
    mWallAdLoader.show();
    runAndWaitThreadTasks();
    
    // - Assert

    verifyNotStartWallAdActivity();
    // The will-present callback is expected even on failure, since show fires it before the task
    // runs.
    Mockito.verify(mMockListener).wallAdLoaderWillPresentWallAd();
    Mockito.verify(mMockListener).wallAdLoaderDidFailToLoadAdError("error");
    
  }
  @Test
  public void testLoadAd() {
    // - Act
    mWallAdLoader.show();
    runAndWaitThreadTasks();

    // - Assert
    verifyStartWallAdActivity();
    Mockito.verify(mMockListener).wallAdLoaderWillPresentWallAd();
    // never() with anyString checks that no failure message of any kind was reported.
    Mockito.verify(mMockListener, Mockito.never()).wallAdLoaderDidFailToLoadAdError(Matchers.anyString());

  }

  @Test
  public void testLoadAdWithCustomWallAdActivity() {
    // - Act
    mWallAdLoader.show(CustomWallAdActivity.class);
    runAndWaitThreadTasks();

    // - Assert
    verifyStartCustomWallAdActivity();
    Mockito.verify(mMockListener).wallAdLoaderWillPresentWallAd();
    Mockito.verify(mMockListener, Mockito.never()).wallAdLoaderDidFailToLoadAdError(Matchers.anyString());

  }

  private void runAndWaitThreadTasks() {
    runAndWaitThreadTasks(100);
  }

  // Sleeps a fixed time so the background task can finish, then runs queued main-looper tasks so
  // the result reaches onPostExecute.
  private void runAndWaitThreadTasks(long sleepMillis) {
    try {
      Thread.sleep(sleepMillis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    ShadowLooper.runUiThreadTasks();
  }

  // The stubs make both callbacks no-ops; the tests only verify which ones were called.
  private ADVSWallAdLoadListener mockListener(){
    ADVSWallAdLoadListener listener = PowerMockito.mock(ADVSWallAdLoadListener.class);
    Mockito.doNothing().when(listener).wallAdLoaderWillPresentWallAd();
    Mockito.doNothing().when(listener).wallAdLoaderDidFailToLoadAdError(Matchers.anyString());
    return listener;
  }
  
  private void verifyNotStartWallAdActivity(){
    ShadowActivity sa = Shadows.shadowOf(mActivity);
    // getNextStartedActivity removes the intent it returns, and null means nothing was started.
    Intent intent = sa.getNextStartedActivity();
    Assert.assertThat(intent, CoreMatchers.nullValue());
  }
  private void verifyStartWallAdActivity(){
    ShadowActivity sa = Shadows.shadowOf(mActivity);
    Intent intent = sa.getNextStartedActivity();
    Intent si = intent;
    // Compares the fully qualified class name of the started component.
    Assert.assertThat(si.getComponent().getClassName(), CoreMatchers.is("com.fenvinor.android.sdk.wall.WallAdActivity"));
  }
  private void verifyStartCustomWallAdActivity(){
    ShadowActivity sa = Shadows.shadowOf(mActivity);
    Intent intent = sa.getNextStartedActivity();
    Intent si = intent;
    Assert.assertThat(si.getComponent().getClassName(), CoreMatchers.is("com.fenvinor.android.sdk.wall.CustomWallAdActivity"));
  }

}
