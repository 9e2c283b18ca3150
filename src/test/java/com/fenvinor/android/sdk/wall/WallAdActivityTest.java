/*
 * Tests the private JSON-to-JavaScript builder of WallAdActivity, reached by reflection on an
 * activity that Robolectric has created. One case passes an empty audience id and expects null.
 * The other expects the full storeSdkInfo call for fixed inputs.
 */
package com.fenvinor.android.sdk.wall;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({ "org.robolectric.*", "android.*", "org.json.*" })
public class WallAdActivityTest {


  @Rule
  public PowerMockRule rule = new PowerMockRule();
  
  private WallAdActivity mActivity;
  @Before
  public void setup() {
    ShadowLog.stream = System.out;
    // create() runs onCreate, so the WebView is built and the wall URL is loaded before each test.
    mActivity = Robolectric.buildActivity(WallAdActivity.class).create().get();
  }

  @After
  public void teardown() {
  }
  
  @Test
  public void testFailStringForEvaluatingJavaScriptFromString() throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    // The empty id alone triggers the null return, even though the type "0" is not empty.
    String audienceId = "";
    String audienceType = String.valueOf(0);
    
    Method method = WallAdActivity.class.getDeclaredMethod("stringForEvaluatingJavaScriptFromString", new Class<?>[]{String.class, String.class});
    // Required because the method is private.
    method.setAccessible(true);
    String actual = (String)method.invoke(mActivity, audienceId, audienceType);

    Assert.assertThat(actual, CoreMatchers.nullValue());
  }
  @Test
  public void testStringForEvaluatingJavaScriptFromString() throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    String audienceId = "YWJjn";
    String audienceType = String.valueOf(0);
    
    Method method = WallAdActivity.class.getDeclaredMethod("stringForEvaluatingJavaScriptFromString", new Class<?>[]{String.class, String.class});
    method.setAccessible(true);
    String actual = (String)method.invoke(mActivity, audienceId, audienceType);
    
    // Keys appear in insertion order, which Android's JSONObject keeps. The media_id key is
    // absent, which is what org.json's put does when given a null value. The OS version, device,
    // language and country come from the Robolectric environment.
    String expected = "storeSdkInfo({\"audience_id\":\"YWJjn\",\"audience_id_type\":\"0\",\"os\":\"Android\",";
    expected = expected +  "\"os_version\":\"15\",\"device\":\"robolectric\",\"language\":\"en\"";
    expected = expected +  ",\"country\":\"US\",\"sdk_version\":\"1.0.9\",\"session_id\":\"\"});";

    Assert.assertThat(actual, CoreMatchers.is(expected));
  }
}
