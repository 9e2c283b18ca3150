/*
 * Implements the loader with a background task that waits until AppDavis reports initialization
 * done, then starts the chosen wall activity from the host activity. The listener gets
 * wallAdLoaderWillPresentWallAd before the wait begins. It gets wallAdLoaderDidFailToLoadAdError
 * if init failed or the activity could not be started. The listener may be null, and each callback
 * checks for that.
 */
package com.fenvinor.android.sdk.wall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.util.BaseAsyncTask;

public class WallAdLoaderImpl implements ADVSWallAdLoader {

  private Activity mActivity;
  private ADVSWallAdLoadListener mListener;

  public WallAdLoaderImpl(Activity activity) {
    mActivity = activity;
  }


  @Override
  public void show() {
    show(WallAdActivity.class);
  }

  /**
   * The will-present callback fires before init is checked, so a failing show reports both
   * callbacks.
   */
  @Override
  public void show(Class< ? extends WallAdActivity> activityClass) {
    if (mListener != null) {
      mListener.wallAdLoaderWillPresentWallAd();
    }

    new ADVSWallShowTask(activityClass).execute();
    
  }

  @Override
  public void setOnWallAdLoadListener(ADVSWallAdLoadListener listener) {
    mListener = listener;
  }




  private class ADVSWallShowTask extends BaseAsyncTask<Void, Void, String> {

    private final Class<? extends WallAdActivity> wallAdActivityClass;

    public ADVSWallShowTask(Class<? extends WallAdActivity> wallAdActivityClass) {
      this.wallAdActivityClass = wallAdActivityClass;
    }

    @Override
    protected String doInBackground(Void... params) {
      String errorString = "";
      // Spins until init is done; an init exception ends the wait early with its message, or with
      // a fixed default text if that message is empty.
      while (AppDavis.ADVSInitStatus != AppDavis.ADVSInitStatusType.ADVSInitStatusTypeDone) {
        if (AppDavis.ADVSInitException != null) {
          errorString = AppDavis.ADVSInitException.getMessage();
          if (TextUtils.isEmpty(errorString)) {
            errorString = "Failed to load ads, due to an internal error";
          }
          break;
        }
      }
      // An empty string means success, and onPostExecute reads it that way.
      return errorString;
    }

    @Override
    protected void onPostExecute(String errorString) {

      if (!TextUtils.isEmpty(errorString)) {
        if (mListener != null) {
          mListener.wallAdLoaderDidFailToLoadAdError(errorString);
        }
        return;
      }

      Intent intent = new Intent(mActivity, wallAdActivityClass);
      try {
        mActivity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
        if (mListener != null) {
          mListener.wallAdLoaderDidFailToLoadAdError(e.getMessage());
        }
      }
    }

  }
}
