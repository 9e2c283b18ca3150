/*
 * Unit tests for the icon ad loader that AppDavis.createIconAdLoader builds, run under Robolectric
 * with PowerMock attached as a rule. Each test gets a fresh activity, an init status forced to
 * done, a mock listener and a new loader. Helpers intercept construction of DefaultHttpClient and
 * ImpTask so a load reads canned JSON, or a timeout, and records impressions instead of sending
 * them. They also stub the configured maximum icon count. Stubs must be in place before loadAd,
 * because whenNew only affects objects constructed afterwards. runAndWaitThreadTasks sleeps for
 * background work, drains the main looper, then sleeps again so started tasks settle.
 */
package com.fenvinor.android.sdk.icon;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.MainActivity;
import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.http.ImpTask;
import com.fenvinor.android.sdk.http.ImpTaskInfoCache;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.AppConfInfoModel;
import com.fenvinor.android.sdk.model.IconInfoModelImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;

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
 * PowerMockIgnore keeps these packages out of PowerMock's class loader so Robolectric, Android and
 * Mockito classes stay shared. PrepareForTest must list each class whose code calls new on an
 * intercepted type, which is why IconAdLoaderImpl and HttpRequest appear beside the mocked
 * classes.
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*", "org.json.*", "org.mockito.*"})
@PrepareForTest({ADVSIconAdLoadListener.class, DefaultHttpClient.class, HttpRequest.class, ImpTask.class, IconAdLoaderImpl.class, AppDavis.class})
public class IconAdLoaderImplTest {
  
  // The Robolectric runner occupies @RunWith, so PowerMock is attached through this rule instead.
  @Rule
  public PowerMockRule rule = new PowerMockRule();
  
  private MainActivity mActivity;
  // Recreated in setup for every test; testIconAdMaxNum replaces it with fresh loaders mid-test.
  private ADVSIconAdLoader mIconAdLoader;
  private ADVSIconAdLoadListener mMockListener;
  
  @Before
  public void setup() {
    // Send shadow log to your log during test
    ShadowLog.stream = System.out;
    
    // Pause background and UI threads
    // You can run the tasks at any time you want
    
    mActivity = Robolectric.buildActivity(MainActivity.class).create().get();
    // These statics persist across tests, so they are reset here;
    // testFailWhenInitializationWasFailed overrides them afterwards.
    AppDavis.ADVSInitStatus = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeDone;
    AppDavis.ADVSInitException = null;
    mMockListener = mockListener();
    // The loader starts its refresh timer on creation (see
    // testAutoRefreshingEnabledFromBeginning), so teardown has to stop it.
    mIconAdLoader = AppDavis.createIconAdLoader(mActivity);
    mIconAdLoader.setOnIconAdLoadListener(mMockListener);
  }
  
  @After
  public void teardown() {
    // Stops the timer so a pending refresh cannot fire into the next test's mocks.
    mIconAdLoader.stopAutoRefreshing();
    mIconAdLoader = null;
    // testSkipToExecuteImpTask shows that ad ids already recorded here suppress a new ImpTask, so
    // leftover entries would hide impressions in later tests.
    ImpTaskInfoCache.clear();
  }
  
  @Test
  public void testFailWhenHasNoIconAdView() {
    // No IconAdView was added, so the test expects a failure with that message and no start
    // callback at all.
    mIconAdLoader.loadAd();
    runAndWaitThreadTasks();
    
    verify(mMockListener, never()).iconAdLoaderDisStartLoadingAd();
    verify(mMockListener).iconAdLoaderDidFailToLoadAdError("Need to set the ADVSIconAdView in advance");
  }
  
  @Test
  public void testFailWhenInitializationWasFailed() {
    // With the error status set, the listener is expected to receive the exception's message,
    // "error", after the start callback.
    AppDavis.ADVSInitStatus = AppDavis.ADVSInitStatusType.ADVSInitStatusTypeError;
    AppDavis.ADVSInitException = new Exception("error");
    mIconAdLoader.addIconView(new IconAdView(mActivity));
    mIconAdLoader.loadAd();
    runAndWaitThreadTasks();

    verify(mMockListener, never()).iconAdLoaderDidFinishLoadingAd();
    verify(mMockListener).iconAdLoaderDisStartLoadingAd();
    verify(mMockListener).iconAdLoaderDidFailToLoadAdError("error");
  }
  
  @Test
  public void testFailWhenHttpRequestExceptionOccured() {
    // Every HttpGet now throws ConnectTimeoutException; the 300 ms wait lets the failed request
    // run before the callbacks are checked.
    doThrowWhenHttpClientExecute();
    mIconAdLoader.addIconView(new IconAdView(mActivity));
    mIconAdLoader.loadAd();
    runAndWaitThreadTasks(300);
    
    verify(mMockListener, never()).iconAdLoaderDidFinishLoadingAd();
    verify(mMockListener).iconAdLoaderDisStartLoadingAd();
  }
  
  @Test
  public void testLoadAd() {
    // Two items (ad ids 65 and 71), a maximum of 6, and a captured ImpTask are all stubbed before
    // loadAd.
    doReturnMockWhenHttpClientExecute();
    doReturnMockWhenIconAdMaxNum(6);
    ImpTask mockImpTask = doReturnMockWhenNewImpTask();
    
    mIconAdLoader.addIconView(new IconAdView(mActivity));
    mIconAdLoader.loadAd();
    runAndWaitThreadTasks();

    // Assert
    ArgumentCaptor<List> argument = ArgumentCaptor.forClass(List.class);
    // The captured list holds one click URL model per displayed ad, in JSON order:
    // createIconAdJson(2) yields item 0 then item 1, hence 65 then 71.
    verify(mockImpTask).execute(argument.capture());
    // [ADVSClickURLInfoModel]
    assertThat(argument.getValue().size(), is(2));
    // [ADVSClickURLInfoModel#0]
    ADVSClickURLInfoModel infoModel1 = (ADVSClickURLInfoModel)argument.getValue().get(0);
    assertThat(infoModel1.ad_id(), is("65"));
    // [ADVSClickURLInfoModel#1]
    ADVSClickURLInfoModel infoModel2 = (ADVSClickURLInfoModel)argument.getValue().get(1);
    assertThat(infoModel2.ad_id(), is("71"));
    verify(mMockListener).iconAdLoaderDisStartLoadingAd();
    verify(mMockListener).iconAdLoaderDidFinishLoadingAd();
    verify(mMockListener, never()).iconAdLoaderDidFailToLoadAdError(anyString());
  }

  @Test
  public void testAutoRefreshingEnabledFromBeginning() throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
    // Assert
    Field timerField = mIconAdLoader.getClass().getDeclaredField("timer");
    timerField.setAccessible(true);
    Timer timer = (Timer)timerField.get(mIconAdLoader);
    assertThat(timer, notNullValue());
  }
  
  /**
   * Auto refreshing runs an impression task on each refresh.
   */
  @Test
  public void testStartAutoRefleshing() throws Exception {
    doReturnMockWhenHttpClientExecute();
    doReturnMockWhenIconAdMaxNum(6);
    mIconAdLoader.addIconView(new IconAdView(mActivity));
    // Stops the timer started in setup so only the one restarted below, with the short interval,
    // is running.
    mIconAdLoader.stopAutoRefreshing();
    ImpTask mockImpTask = doReturnMockWhenNewImpTask();
    // Set the interval to 1 second directly
    Whitebox.setInternalState(mIconAdLoader, "refreshInterval", 1);

    mIconAdLoader.startAutoRefreshing();
    // Wait 3 seconds for the first refresh, then for its load, started on the main thread
    runAndWaitThreadTasks(3000);
    runAndWaitThreadTasks();
    
    // Assert
    verify(mockImpTask).execute((List[])any());
    // Reset
    reset(mockImpTask);
    // Without clearing, ads 65 and 71 would count as already seen and the second refresh would
    // skip the ImpTask.
    ImpTaskInfoCache.clear();
    // A new stub is needed because the previous response stream has already been read to the end.
    doReturnMockWhenHttpClientExecute();
    // Wait 3 seconds for the next refresh and its load
    runAndWaitThreadTasks(3000);
    runAndWaitThreadTasks();

    // Assert
    verify(mockImpTask).execute((List[])any());
    
    mIconAdLoader.stopAutoRefreshing();
  }

  @Test
  public void testAutoRefreshingGoesOnAfterFailedLoad() throws InterruptedException {
    // An empty items array makes the load fail with "No ads", yet the timer is expected to keep
    // going.
    doReturnMockWhenHttpClientExecute("{\"items\":[]}");
    mIconAdLoader.addIconView(new IconAdView(mActivity));
    mIconAdLoader.stopAutoRefreshing();
    Whitebox.setInternalState(mIconAdLoader, "refreshInterval", 1);
    mIconAdLoader.loadAd();
    runAndWaitThreadTasks();
    verify(mMockListener).iconAdLoaderDidFailToLoadAdError("No ads");
    // the next refresh still comes, and loads on the main thread
    Thread.sleep(2000);
    verify(mMockListener).iconAdLoaderDisStartLoadingAd();
    ShadowLooper.runUiThreadTasks();
    verify(mMockListener, times(2)).iconAdLoaderDisStartLoadingAd();
  }

  /**
   * Auto refreshing restarts only when the interval changes and a timer exists.
   */
  @Test
  public void testSetRefreshInterval() throws Exception {
    // Spies wrap real loaders; loadAd, stopAutoRefreshing and startAutoRefreshing are stubbed so
    // only the restart decision runs.
    ADVSIconAdLoader spy;
    
    // Timer != null
    spy = PowerMockito.spy(AppDavis.createIconAdLoader(mActivity));
    doNothing().when(spy).loadAd();
    doNothing().when(spy).stopAutoRefreshing();
    doNothing().when(spy).startAutoRefreshing();

    // Setting 30 and applying it causes no restart, so the fresh loader treats 30 as unchanged; 60
    // then triggers exactly one stop and one start.
    spy.setRefreshInterval(30f);
    Whitebox.invokeMethod(spy, "updateRefreshIntervalFromTemporaryValue");
    verify(spy, never()).stopAutoRefreshing();
    verify(spy, never()).startAutoRefreshing();
    spy.setRefreshInterval(60f);
    Whitebox.invokeMethod(spy, "updateRefreshIntervalFromTemporaryValue");
    verify(spy).stopAutoRefreshing();
    verify(spy).startAutoRefreshing();

    // Timer == null
    spy = PowerMockito.spy(AppDavis.createIconAdLoader(mActivity));
    doNothing().when(spy).loadAd();
    doNothing().when(spy).stopAutoRefreshing();
    doNothing().when(spy).startAutoRefreshing();
    // With the timer cleared, applying 30 must not stop or start refreshing.
    Whitebox.setInternalState(spy, "timer", (Timer) null);
    
    spy.setRefreshInterval(30f);
    Whitebox.invokeMethod(spy, "updateRefreshIntervalFromTemporaryValue");
    verify(spy, never()).stopAutoRefreshing();
    verify(spy, never()).startAutoRefreshing();
  }
  
  @Test
  public void testIconAdMaxNum() {
    // ImpTask is stubbed so the loads below record impressions instead of running them.
    doReturnMockWhenNewImpTask();
    
    // [1]
    mIconAdLoader = AppDavis.createIconAdLoader(mActivity);
    // All added. And display the number of the items.
    IconAdView iconAdView = PowerMockito.mock(IconAdView.class);
    // IconInfoModelImpl * 6
    doReturnMockWhenHttpClientExecute(createIconAdJson(6));
    // Six views, maximum 6, six items: one mock view is added six times, so times(6) counts calls
    // over all slots.
    doReturnMockWhenIconAdMaxNum(6);
    // Add
    for (int i = 0;i < 6;i++) {
      // All added
      mIconAdLoader.addIconView(iconAdView);      
    }
    mIconAdLoader.loadAd();
    // [IconInfoModelImpl] <=> [IconAdView] * N
    runAndWaitThreadTasks();
    verify(iconAdView, times(6)).setItem(any(IconInfoModelImpl.class));
    
    // [2]
    mIconAdLoader = AppDavis.createIconAdLoader(mActivity);
    // All added. And display the number of set.
    iconAdView = PowerMockito.mock(IconAdView.class);
    // IconInfoModelImpl * 3
    doReturnMockWhenHttpClientExecute(createIconAdJson(3));
    // Six views but maximum 3 and three items: only 3 setItem calls, since the maximum and the
    // number of items limit filling.
    doReturnMockWhenIconAdMaxNum(3);
    // Add
    for (int i = 0;i < 6;i++) {
      // All added
      mIconAdLoader.addIconView(iconAdView);      
    }
    mIconAdLoader.loadAd();
    // [IconInfoModelImpl] <=> [IconAdView] * N
    runAndWaitThreadTasks();
    verify(iconAdView, times(3)).setItem(any(IconInfoModelImpl.class));
    
    // [3]
    mIconAdLoader = AppDavis.createIconAdLoader(mActivity);
    iconAdView = PowerMockito.mock(IconAdView.class);
    // IconInfoModelImpl * 5
    doReturnMockWhenHttpClientExecute(createIconAdJson(5));
    // Two views, maximum 5, five items: only 2 calls, since the number of views also caps filling.
    doReturnMockWhenIconAdMaxNum(5);
    // Add
    for (int i = 0;i < 2;i++) {
      // All added
      mIconAdLoader.addIconView(iconAdView);      
    }
    mIconAdLoader.loadAd();
    // [IconInfoModelImpl] <=> [IconAdView] * N
    runAndWaitThreadTasks();
    verify(iconAdView, times(2)).setItem(any(IconInfoModelImpl.class));
  }
  
  @Test
  public void testRefreshDefault() throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
    // Assert
    Field f = IconAdLoaderImpl.class.getDeclaredField("refreshInterval");
    f.setAccessible(true);
    float refreshInterval = f.getFloat(mIconAdLoader);
    // A new loader's interval is expected to equal the configured default refresh value, cast to
    // float.
    assertThat(refreshInterval, is((float)AppDavis.getAppConfInfo().getIconAdConf().getRefreshDefault()));
  }
  
  @Test
  public void testIncrementSequenceAfterLoadAds() {
    // Assert
    int sequence = (Integer)Whitebox.getInternalState(mIconAdLoader, "sequence");
    assertThat(sequence, is(0));
    
    doReturnMockWhenHttpClientExecute();
    doReturnMockWhenIconAdMaxNum(6);
    mIconAdLoader.addIconView(new IconAdView(mActivity));

    mIconAdLoader.loadAd();
    runAndWaitThreadTasks();
    // Assert
    assertThat((Integer)Whitebox.getInternalState(mIconAdLoader, "sequence"), is(1));

    // Stop auto refresh
    mIconAdLoader.stopAutoRefreshing();
    doReturnMockWhenHttpClientExecute();
    doReturnMockWhenIconAdMaxNum(6);
    // Manual execute
    mIconAdLoader.loadAd();
    runAndWaitThreadTasks();
    // Assert
    assertThat((Integer)Whitebox.getInternalState(mIconAdLoader, "sequence"), is(2));
  }
  
  @Test
  public void testSkipToExecuteImpTask() {
    doReturnMockWhenHttpClientExecute();
    doReturnMockWhenIconAdMaxNum(2);
    mIconAdLoader.addIconView(new IconAdView(mActivity));
    mIconAdLoader.loadAd();
    runAndWaitThreadTasks();
    
    // The ImpTask mock is installed only after the first load, so it sees just the later loads.
    ImpTask mockImpTask = doReturnMockWhenNewImpTask();
    // Execute again
    mIconAdLoader.loadAd();
    runAndWaitThreadTasks();
    // Never
    verify(mockImpTask, never()).execute((List[])any());
    
    String newIconAdJson = "{\"items\":[{\"advertiser_id\":\"4\",\"session_id\":\"2E005088-BA4F-11E3-8DD6-282EE328C9BB\",\"ad_id\":\"100\",\"creative_url\":\"http://banner.cdn.example/mtbimg/65a/65af7ebc5ea8a8609f355d04089264918d736494\",\"url_scheme\":\"sampleportal://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_3wiqc74Ucnextn4d9ticoltgwGJ1V1Z8qEMLwzl81Ikw\",\"redirect_url\":\"http://click.tracker.example/c?i=4cf78e2pzqx000Tgi&guid=ON\",\"title\":\"Sample Portal\"}]}";
    // A response with the unseen ad id 100 is expected to produce one ImpTask execution.
    doReturnMockWhenHttpClientExecute(newIconAdJson);
    // Execute again
    mIconAdLoader.loadAd();
    runAndWaitThreadTasks();
    // Invoked
    verify(mockImpTask).execute((List[])any());
  }
 
  // HELPER
  
  private void runAndWaitThreadTasks() {
    // One second by default; callers pass longer waits where a timer tick must pass first.
    runAndWaitThreadTasks(1000);
  }
  private void runAndWaitThreadTasks(long millis) {
    // Sleep a while and then run.
    try {
      // Gives background threads, such as the HTTP request, time to finish and post results to the
      // main looper.
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // Run all the tasks synchronously in queue.
    ShadowLooper.runUiThreadTasks();
    // Let the tasks they start (ImpTask) finish before the next stubbing.
    try {
      // Lets tasks started from the main looper, such as ImpTask, finish before the next stubbing
      // replaces the mocks.
      Thread.sleep(200);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  
  // Listener methods return void, so doNothing only makes the default explicit; the mock exists
  // for verify.
  private ADVSIconAdLoadListener mockListener() {
    // Mock listener for watching events
    ADVSIconAdLoadListener mockListener = PowerMockito.mock(ADVSIconAdLoadListener.class);
    doNothing().when(mockListener).iconAdLoaderDisStartLoadingAd();
    doNothing().when(mockListener).iconAdLoaderDidFinishLoadingAd();
    doNothing().when(mockListener).iconAdLoaderDidFailToLoadAdError(anyString());
    
    return mockListener;
  }
  private void doThrowWhenHttpClientExecute() {
    // whenNew makes any new DefaultHttpClient() in prepared classes return this mock, so each
    // request it executes times out.
    PowerMockito.mockStatic(DefaultHttpClient.class);
    DefaultHttpClient mockDefaultHttpClient = PowerMockito.mock(DefaultHttpClient.class);
    try {
      // execute declares checked exceptions, which forces the surrounding try even though stubbing
      // does not throw.
      when(mockDefaultHttpClient.execute(any(HttpGet.class))).thenThrow(new ConnectTimeoutException(""));
      PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(mockDefaultHttpClient);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private ImpTask doReturnMockWhenNewImpTask() {
    PowerMockito.mockStatic(ImpTask.class);
    ImpTask mockImpTask = PowerMockito.mock(ImpTask.class);
    // execute returns null and does no work, while calls with their lists stay recorded for verify
    // and captors.
    doReturn(null).when(mockImpTask).execute((List<ADVSClickURLInfoModel>)any(List.class));
    try {
      // withAnyArguments intercepts ImpTask construction whatever arguments the loader passes.
      PowerMockito.whenNew(ImpTask.class).withAnyArguments().thenReturn(mockImpTask);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return mockImpTask;
  }
  /** Create "items":[...,#max] by mixing 2 kinds of json string. */
  private String createIconAdJson(int itemsNum) {
    final String[] items = {
        "{\"advertiser_id\":\"4\",\"session_id\":\"2E005088-BA4F-11E3-8DD6-282EE328C9BB\",\"ad_id\":\"65\",\"creative_url\":\"http://banner.cdn.example/mtbimg/65a/65af7ebc5ea8a8609f355d04089264918d736494\",\"url_scheme\":\"sampleportal://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_3wiqc74Ucnextn4d9ticoltgwGJ1V1Z8qEMLwzl81Ikw\",\"redirect_url\":\"http://click.tracker.example/c?i=4cf78e2pzqx000Tgi&guid=ON\",\"title\":\"Sample Portal\"}",
        "{\"advertiser_id\":\"5\",\"session_id\":\"2E005088-BA4F-11E3-8DD6-282EE328C9BB\",\"ad_id\":\"71\",\"creative_url\":\"http://banner.cdn.example/mtbimg/59b/59b61faf30692477f48ba9110c8fd2b253fb459f\",\"url_scheme\":\"samplegame://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_3wiqc74Ucnextn4d9ticoltgwGJ1V1Z8qEMLwzl81Ikw\",\"redirect_url\":\"http://px.affiliate.example/svt/ejp?a8mat=2BHKVV+CYRV1U+100E+HWAG2&guid=on\",\"title\":\"Sample Game\"}",
        };
    final String HEAD = "{\"items\":[";
    final String TAIL = "]}";
    
    StringBuilder json = new StringBuilder();
    json.append(HEAD);
    for (int i = 0;i < itemsNum;i++) {
      // Commas go only between items, so the result stays valid JSON.
      if (i != 0) {
        // Delimiter
        json.append(",");
      }
      json.append(items[i & 0x01]);
    }
    json.append(TAIL);
    
    return json.toString();
  }
  private void doReturnMockWhenHttpClientExecute() {
    // "items":[#0,#1]
    String json = createIconAdJson(2);
    doReturnMockWhenHttpClientExecute(json);
  }
  private void doReturnMockWhenHttpClientExecute(String json) {
    ByteArrayInputStream sbis = null;
    try {
      sbis = new ByteArrayInputStream(json.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    
    HttpEntity mockHttpEntity = mock(HttpEntity.class);
    try {
      // getContent returns the same stream instance every time, so a stubbed response can be read
      // once; later loads need a new stub.
      when(mockHttpEntity.getContent()).thenReturn(sbis);
    } catch (IllegalStateException | IOException e) {
      e.printStackTrace();
    }
    
    StatusLine mockStatusLine = mock(StatusLine.class);
    // The response reports status 200, which the loader treats as success in the tests that then
    // expect the finish callback.
    when(mockStatusLine.getStatusCode()).thenReturn(200);
    
    CloseableHttpResponse mockResponse = mock(CloseableHttpResponse.class);
    when(mockResponse.getStatusLine()).thenReturn(mockStatusLine);
    when(mockResponse.getEntity()).thenReturn(mockHttpEntity);
    
    PowerMockito.mockStatic(DefaultHttpClient.class);
    DefaultHttpClient defaultHttpClientMocked = PowerMockito.mock(DefaultHttpClient.class);
    try {
      when(defaultHttpClientMocked.execute(any(HttpGet.class))).thenReturn(mockResponse);
      // Every new DefaultHttpClient() in prepared classes now returns this mock, whose execute
      // answers any HttpGet with the canned response.
      PowerMockito.whenNew(DefaultHttpClient.class).withNoArguments().thenReturn(defaultHttpClientMocked);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void doReturnMockWhenIconAdMaxNum(int maxNum) {
    // Spies keep real configuration behaviour except where stubbed below; only getMaxNum is
    // overridden.
    AppConfInfoModel appConf           = PowerMockito.spy(AppConfInfoModel.DEFAULT);
    AppConfInfoModel.IconAdConf iconAdConf = PowerMockito.spy(new AppConfInfoModel.IconAdConf());
    // mockStatic replaces every static method of AppDavis with default answers for the rest of the
    // test.
    PowerMockito.mockStatic(AppDavis.class);
    // Restores the real factory for mActivity, which later loaders in testIconAdMaxNum need after
    // the static mocking.
    PowerMockito.when(AppDavis.createIconAdLoader(mActivity)).thenCallRealMethod();
    // Routes the loader's configuration lookup to the spy, so getIconAdConf().getMaxNum() yields
    // maxNum.
    PowerMockito.when(AppDavis.getAppConfInfo()).thenReturn(appConf);
    PowerMockito.when(appConf.getIconAdConf()).thenReturn(iconAdConf);
    PowerMockito.when(iconAdConf.getMaxNum()).thenReturn(maxNum);
  }
  
}
