package com.fenvinor.android.sdk.appimp;

/**
 * Expose the loader for app impression for appdavis.
 */
public interface ADVSAppImpLoader {

  /**
   * Notifies an app impression to Appdavis server.
   */
  public void notifyAppImp();

  /**
   * Set a listener to listen the result of app impression.
   *
   * @param listener An {@link ADVSAppImpLoadListener} object to receive the events.
   */
  public void setOnAppImpLoadListener(ADVSAppImpLoadListener listener);

}
