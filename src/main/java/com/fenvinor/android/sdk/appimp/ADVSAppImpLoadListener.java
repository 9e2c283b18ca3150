package com.fenvinor.android.sdk.appimp;

/**
 * Provide listener props when an app impression succeed or fail.
 */
public interface ADVSAppImpLoadListener {

  /**
   * Called when an app impression was succeeded
   */
  public void appImpLoaderDidFinishNotifyingApp();

  /**
   * Called when an app impression was failed
   * @param errorMessage error information of why request failed
   */
  public void appImpLoaderDidFailToNotifyingAppError(String errorMessage);
}
