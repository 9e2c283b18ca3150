/*
 * Full-screen activity that shows the ad wall in a WebView loaded from UrlBuilder.adWallUrl. Its
 * WebViewClient catches links with the appdavis-wall scheme: close finishes the activity, and
 * click records the tapped app with AppInstallationMonitor. When a page matching the ad request
 * URL finishes loading, SDK and device details are pushed into it through its storeSdkInfo
 * function. Subclasses hook three moments through empty protected methods: page finished, onPause
 * while finishing, and window detach.
 */
package com.fenvinor.android.sdk.wall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.constants.CommonParameterConstants;
import com.fenvinor.android.sdk.constants.RequestParameterConstants;
import com.fenvinor.android.sdk.constants.RequestUrlConstants;
import com.fenvinor.android.sdk.model.WallInfoModelImpl;
import com.fenvinor.android.sdk.util.AppInstallationMonitor;
import com.fenvinor.android.sdk.util.DeviceInfo;
import com.fenvinor.android.sdk.util.UrlBuilder;
import com.fenvinor.android.sdk.util.UserSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class WallAdActivity extends Activity {

  private WebView webView = null;
  private WebViewClient webViewClient = new WebViewClient() {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
        String url) {

      // Stays false for any URL the wall does not claim, so the WebView loads that URL itself.
      boolean handleByFenvinor = false;
      Uri uri = Uri.parse(url);
      if (uri.getScheme().equals("appdavis-wall")) {
        if (uri.getAuthority().equals("close")) {
          finish();
          handleByFenvinor = true;
        } else if (uri.getAuthority().equals("click")) {
          // A click counts as claimed only if the monitor accepts the info parsed from the URI;
          // otherwise the WebView goes on to load it.
          handleByFenvinor =
              AppInstallationMonitor
                  .getInstance()
                  .addMonitorAppClickInfo(getApplicationContext(),
                      WallInfoModelImpl.parseUrl(uri));
        }
        return handleByFenvinor;
      }
      return handleByFenvinor;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      // Evaluating JavaScript
      Uri uri = Uri.parse(url);
      // Query string and fragment are left out, so the page matches the ad request URL whatever
      // parameters it carried.
      String urlWithoutQueryParams =
          new StringBuilder().append(uri.getScheme()).append("://")
              .append(uri.getAuthority()).append(uri.getPath())
              .toString();
      if (urlWithoutQueryParams.equals(RequestUrlConstants.ADVSRequestUrlGettingAd()
          .toString())) {

        String jsString =
            stringForEvaluatingJavaScriptFromString(
                UserSetting.audienceId(WallAdActivity.this),
                UserSetting.audienceType(WallAdActivity.this));

        // Calls the page's storeSdkInfo function with the JSON built by
        // stringForEvaluatingJavaScriptFromString.
        webView.loadUrl("javascript:" + jsString);
      }
      // Runs after every finished page, matched or not, so subclasses may receive it more than
      // once.
      didPresentWallAd();
    }
  };

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Android requires window features to be requested before content is added, so this comes
    // before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // ContentView
    webView = new WebView(this);
    webView.setVisibility(View.VISIBLE);
    webView.getSettings().setJavaScriptEnabled(true);

    // The client is attached before loadUrl so that the very first load already goes through the
    // overrides above.
    webView.setWebViewClient(webViewClient);

    // Load URL
    String url = UrlBuilder.adWallUrl(this);

    webView.loadUrl(url);
    webView.setWebChromeClient(new WebChromeClient());

    setContentView(webView);

  }

  @Override
  protected void onPause() {
    // isFinishing is true only while the activity is being closed, for example by the close link,
    // so moving to the background does not fire the hook.
    if(isFinishing()){
      willDismissWallAd();
    }
    super.onPause();
   
  }

  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if(webView != null){
      // The WebView is released before the dismiss hook runs.
      webView.destroy();
    }
    didDismissWallAd();
  }

  /**
   * Builds the storeSdkInfo call from audience, media and device data, and returns null when
   * either audience value is empty.
   */
  private String stringForEvaluatingJavaScriptFromString(String audienceId,
      String audienceType) {
    // audienceId and audienceType must not be null or empty.
    if (TextUtils.isEmpty(audienceId) || TextUtils.isEmpty(audienceType)) {
      return null;
    }

    JSONObject object = new JSONObject();
    try {
      object.put(CommonParameterConstants.AUDIENCE_ID, audienceId);
      object.put(CommonParameterConstants.AUDIENCE_TYPE, audienceType);
      object.put(CommonParameterConstants.MEDIA_ID, AppDavis.getMediaId());
      object.put(CommonParameterConstants.OS, DeviceInfo.osName());
      object.put(CommonParameterConstants.OS_VERSION, DeviceInfo.osVersion());
      object.put(CommonParameterConstants.DEVICE, DeviceInfo.deviceName());
      object.put(CommonParameterConstants.LANGUAGE, DeviceInfo.language());
      object.put(CommonParameterConstants.COUNTRY, DeviceInfo.country());
      object.put(CommonParameterConstants.SDK_VERSION, CommonParameterConstants.SDK_VERSION_CODE);
      object.put(RequestParameterConstants.SESSION_ID, "");
    } catch (JSONException e) {
      // On a JSON error, the keys added so far are still used in the result.
      e.printStackTrace();
    }

    // Produces a call of the form storeSdkInfo({...}); with the whole object as its only argument.
    String jsString = String.format("storeSdkInfo(%s);", object.toString());
    return jsString;
  }

  /**
   * Called each time a page finishes loading; a no-op here, meant for subclasses.
   */
  protected void didPresentWallAd(){
    // Do nothing.
  };
  
  /**
   * Called from onPause, and only while the activity is finishing.
   */
  protected void willDismissWallAd(){
    // Do nothing.
  };
  
  /**
   * Called after the window detaches and the WebView has been destroyed.
   */
  protected void didDismissWallAd(){
    // Do nothing.
  };

}
