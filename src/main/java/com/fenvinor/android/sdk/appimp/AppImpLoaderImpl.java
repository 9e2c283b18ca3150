/*
 * Sends an app impression on a background task and reports the outcome to an optional listener.
 * notifyAppImp starts a fresh task. Its background step waits on the SDK's static init status and
 * init exception, then calls HttpRequest.appImpRequest and records any exception. onPostExecute
 * then picks the failure or success callback from that recorded exception. The listener field is
 * read only when the task finishes, so a listener set after notifyAppImp but before completion
 * still receives the result.
 */
package com.fenvinor.android.sdk.appimp;

import android.content.Context;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.http.HttpRequestException;
import com.fenvinor.android.sdk.util.BaseAsyncTask;

/**
 * Make an app impression to Appdavis server.
 * Send appimp params to Appdavis server.
 */
public class AppImpLoaderImpl implements ADVSAppImpLoader {

  private Context mContext;
  private ADVSAppImpLoadListener mListener;

  public AppImpLoaderImpl(Context context) {
    mContext = context;
  }

  @Override
  public void notifyAppImp() {
    new ADVSNotifyAppImpTask().execute();
  }

  @Override
  public void setOnAppImpLoadListener(ADVSAppImpLoadListener listener) {
    mListener = listener;
  }

  private class ADVSNotifyAppImpTask extends BaseAsyncTask<Void, Void, String> {
    /**
     * Written on the background thread and read in onPostExecute; null at that point means the
     * request succeeded.
     */
    private Exception mException = null;

    @Override
    protected String doInBackground(Void... params) {
      // wait until SDK initialization finishes or fails
      while (AppDavis.ADVSInitStatus != AppDavis.ADVSInitStatusType.ADVSInitStatusTypeDone) {
        // A set init exception ends the wait without sending, so a failed initialization reaches
        // the failure callback with that exception's message.
        if (AppDavis.ADVSInitException != null) {
          mException = AppDavis.ADVSInitException;
          return null;
        }
      }

      try {
        new HttpRequest().appImpRequest(mContext);
      } catch (HttpRequestException e) {
        mException = e;
      } catch (Exception e) {
        mException = e;
      }

      return null;
    }

    @Override
    protected void onPostExecute(String errorMessage) {

      if (mException != null) {
        // With no listener attached, the outcome is dropped.
        if (mListener != null) {
          String message = "Failed to send appimp, due to an internal error";

          // An exception built as new Exception("error") yields "error"; one with a null message
          // gets the generic text above.
          if (mException.getMessage() != null)
            message = mException.getMessage();

          mListener.appImpLoaderDidFailToNotifyingAppError(message);
        }
      } else {
        if (mListener != null) {
          mListener.appImpLoaderDidFinishNotifyingApp();
        }
      }
    }
  }
}
