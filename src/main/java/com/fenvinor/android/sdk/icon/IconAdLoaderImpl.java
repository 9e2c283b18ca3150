/*
 * Loads icon ads into a list of registered IconAdView objects and refreshes them on a one-shot
 * timer that is set again after each load finishes. The constructor starts the timer. When it
 * fires, it posts loadAd to the main looper, and loadAd cancels any running IconAdTask and starts
 * a new one. The task waits in the background for AppDavis initialization and requests the ads,
 * retrying with backoff. Back on the UI thread it draws the ads into the views, sends impressions
 * for ads not yet cached, notifies the listener and calls startAutoRefreshing again. A new
 * interval is staged in tempRefreshInterval and is applied, clamped, on the next
 * startAutoRefreshing.
 */
package com.fenvinor.android.sdk.icon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.http.HttpRequestException;
import com.fenvinor.android.sdk.http.ImpTask;
import com.fenvinor.android.sdk.http.ImpTaskInfoCache;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.IconInfoModelImpl;
import com.fenvinor.android.sdk.util.BaseAsyncTask;
import com.fenvinor.android.sdk.util.CustomLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class IconAdLoaderImpl implements ADVSIconAdLoader {

    /**
     * Views are filled in insertion order, and the list size is sent as the number of ads
     * requested.
     */
    private final List<IconAdView>   iconList                            = new ArrayList<IconAdView>();
    /**
     * Upper bound for sequence, which counts 0 to 999 and then wraps to 0.
     */
    private final int                maxSequence                         = 1000;

    /**
     * 広告出稿を管理する通し番号 maxSequenceになったら0に戻す
     */
    private int                      sequence;
    /**
     * Delay in seconds between loads; startAutoRefreshing multiplies it by 1000 for the Timer.
     */
    private float                    refreshInterval;
    private Context                  mContext                            = null;
    /**
     * Non-null while a refresh is scheduled. The posted runnable compares against this reference
     * to drop firings from a timer that was since stopped or replaced.
     */
    private Timer                    timer                               = null;
    /**
     * Interval staged by setRefreshInterval, or null when no change is pending.
     */
    private Float                    tempRefreshInterval;
    /**
     * The load in flight, or null; onPostExecute clears it.
     */
    private IconAdTask               iconAdTask                          = null;
    private ADVSIconAdLoadListener   listener;

    /**
     * コンストラクタ
     * 
     * @param context
     */
    public IconAdLoaderImpl(Context context) {
        // The default interval is taken as configured, without clamping. The first load therefore
        // happens after one default interval, not at construction.
        mContext = context;
        refreshInterval = AppDavis.getAppConfInfo().getIconAdConf().getRefreshDefault();
        sequence = 0;
        startAutoRefreshing();
    }

    @Override
    public void addIconView(IconAdView iconAdView) {
        if (iconAdView != null) {
            iconList.add(iconAdView);
        }
    }

    @Override
    public void loadAd() {
        // With no views registered, no task starts, so onPostExecute never runs and the timer is
        // not set again by this path.
        if (iconList.size() == 0) {
            if (listener != null) {
                listener.iconAdLoaderDidFailToLoadAdError("Need to set the ADVSIconAdView in advance");
            }
        } else {
            // cancel(false) does not interrupt the thread; the background loops stop on their next
            // isCancelled check.
            if (iconAdTask != null) {
                iconAdTask.cancel(false);
                iconAdTask = null;
            }
            if (listener != null) {
                listener.iconAdLoaderDisStartLoadingAd();
            }
            iconAdTask = new IconAdTask();
            iconAdTask.execute();
        }
    }

    @Override
    public void startAutoRefreshing() {
        // Applies any staged interval before scheduling, so the new delay takes effect on this
        // run.
        updateRefreshIntervalFromTemporaryValue();
        if (timer == null) {
            // The local copy lets the posted runnable tell whether this timer is still the current
            // one.
            final Timer scheduledTimer = timer = new Timer();
            // Example: refreshInterval 30.0 gives a single run after 30000 ms; the timer is not
            // periodic.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                // Cancelling ends this Timer's thread once its single task has run.
                scheduledTimer.cancel();
                // 読み込みはメインスレッドで行う(停止・再開されたタイマーのものは捨てる)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    // stopAutoRefreshing or a restart changes timer, so a firing already queued
                    // from the old timer is ignored here.
                    if (timer != scheduledTimer) return;
                    CustomLogger.d("timer", "timer running");
                    loadAd();
                    // Cleared after loadAd so the startAutoRefreshing in onPostExecute, which runs
                    // later on this thread, schedules a new timer.
                    timer = null;
                    }
                });
                }
            }, (long)(refreshInterval * 1000));
        }
    }

    @Override
    public void stopAutoRefreshing() {
        // Nulling timer also makes any runnable this timer already posted return without loading.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (iconAdTask != null) {
            iconAdTask.cancel(false);
            iconAdTask = null;
        }
    }

    @Override
    public void setRefreshInterval(float interval) {
        // A value equal to the pending one, or to the current one if none is pending, stages
        // nothing. Example: at 30, setting 60 and then 30 stages 30, which later matches
        // refreshInterval and changes nothing.
        float current = (tempRefreshInterval == null)
                        ? refreshInterval
                        : tempRefreshInterval;
        if (current != interval) {
            tempRefreshInterval = interval;
        }
    }

    private void updateRefreshIntervalFromTemporaryValue() {
        // Reads the staged value into a local and clears it, so a later call to setRefreshInterval
        // stages afresh.
        if (tempRefreshInterval != null) {
            // Grab a copy in case another thread changes the value of
            // tempRefreshInterval
            // (e.g., the main thread calls setRefreshInterval) between now and
            // setting it to null when done.
            float interval = tempRefreshInterval;
            tempRefreshInterval = null;

            // Bounds from the icon ad config. Example: with min 10 and max 120, 5 becomes 10 and
            // 500 becomes 120.
            int REFRESH_MIN = AppDavis.getAppConfInfo().getIconAdConf().getRefreshMin();
            int REFRESH_MAX = AppDavis.getAppConfInfo().getIconAdConf().getRefreshMax();

            // Clamp the interval to the allowable range [REFRESH_MIN,
            // REFRESH_MAX] of the icon ad config
            if (interval < REFRESH_MIN) {
                interval = REFRESH_MIN;
            } else if (interval > REFRESH_MAX) {
                interval = REFRESH_MAX;
            }
            if (interval != refreshInterval) {
                refreshInterval = interval;

                // Restart the interval timer if it is active
                tempRefreshInterval = null;
                // Restarts only if a timer is running. The nested startAutoRefreshing finds
                // nothing staged and reschedules with the new delay, and the outer call then sees
                // timer set and schedules nothing more. stopAutoRefreshing also cancels any task
                // in flight.
                if (timer != null) {
                    stopAutoRefreshing();
                    startAutoRefreshing();
                }
            }
        }
    }

    @Override
    public void setOnIconAdLoadListener(ADVSIconAdLoadListener iconAdLoadListener) {
        listener = iconAdLoadListener;
    }

    /**
     * Fetches and parses ads off the UI thread, then draws them and reports the result in
     * onPostExecute.
     */
    private class IconAdTask extends BaseAsyncTask<Void, Void, List<ADVSClickURLInfoModel>> {

        /**
         * Cap on the retry backoff, 60 seconds.
         */
        private static final long MAX_CONNECT_INTERVAL = 60 * 1000;
        /**
         * Set in the background and read in onPostExecute; null means the last request succeeded.
         */
        private Exception         mException           = null;

        @Override
        protected List<ADVSClickURLInfoModel> doInBackground(Void... params) {
            List<ADVSClickURLInfoModel> iconInfoList = null;

            // Spin until ADVSInitStatus becomes Done, or an error occurs. This
            // is safe to do
            // since our AsyncTask is already running in its own thread:
            while (AppDavis.ADVSInitStatus != AppDavis.ADVSInitStatusType.ADVSInitStatusTypeDone && !isCancelled()) {
                // An initialization failure ends the task with that exception and a null list.
                if (AppDavis.ADVSInitException != null) {
                    // An exception occurred during Davis initialization:
                    mException = AppDavis.ADVSInitException;
                    return iconInfoList;
                }

                CustomLogger.d("IconAdTask waits until ADVSInitStatusTypeDone");
                sleep(100L);
            }

            // connectTime is when the next attempt may start; setting it to now makes the first
            // attempt immediate.
            long connectTime = System.currentTimeMillis();
            // Retry delay in milliseconds, from a config value in seconds.
            long connectInterval = (long) (AppDavis.getAppConfInfo().getAppconfRetryInterval() * 1000.0);
            while (iconInfoList == null && !isCancelled()) {
                // Waits in 100 ms steps so a cancel is noticed between attempts.
                if (connectTime > System.currentTimeMillis()) {
                    CustomLogger.d("IconAdTask waits until getting iconInfoList");
                    sleep(100L);
                } else {
                    try {
                        HttpRequest httpRequest = new HttpRequest();
                        // Sends the view count and the current sequence with the request.
                        String body = httpRequest.adIconRequest(mContext, iconList.size(), sequence);
                        iconInfoList = IconInfoModelImpl.parseJson(body);
                        // connected
                        mException = null;
                    } catch (HttpRequestException e) {
                        mException = e;
                    } catch (JSONException e) {
                        mException = e;
                    }
                    // The delay doubles after each attempt up to the cap. Example: a 5 s retry
                    // interval gives waits of 5, 10, 20, 40, 60 and then 60 s.
                    connectTime = System.currentTimeMillis() + connectInterval;
                    connectInterval = Math.min(connectInterval * 2,
                                               MAX_CONNECT_INTERVAL);
                }
            }
            // Null if the task was cancelled before any attempt produced a list.
            return iconInfoList;
        }

        @Override
        protected void onPostExecute(List<ADVSClickURLInfoModel> iconInfoModels) {

            // A successful call that yields a null or empty list is reported as the failure "No
            // ads".
            if (mException == null) {
                if (iconInfoModels == null || iconInfoModels.size() == 0) {
                    mException = new Exception("No ads");
                }
            }

            if (mException != null) {
                if (listener != null) {
                    String message = mException.getMessage() != null
                                     ? mException.getMessage()
                                     : "Failed to load ads, due to an internal error";
                    listener.iconAdLoaderDidFailToLoadAdError(message);
                }

            } else {
                drawAds(iconInfoModels);
                // Only ads not already in ImpTaskInfoCache get an impression request, and none is
                // sent when all are cached.
                List<ADVSClickURLInfoModel> infoModels = ImpTaskInfoCache.getListNotContained(iconInfoModels);
                if (infoModels.size() > 0) {
                    new ImpTask(mContext).execute(infoModels);
                }

                if (listener != null) {
                    listener.iconAdLoaderDidFinishLoadingAd();
                }

                // Advances only after a successful load; 999 wraps to 0.
                sequence = (sequence + 1) % maxSequence;
            }

            iconAdTask = null;
            // Runs after success and after failure, so refreshing continues on the configured
            // interval either way.
            startAutoRefreshing();

        }

        /**
         * 広告Viewに広告を描画
         * 
         * @param iconInfoModels
         */
        private void drawAds(List<ADVSClickURLInfoModel> iconInfoModels) {
            // Fills at most the configured maximum of views. Example: 5 views, max 4 and 3 ads
            // fill views 0 to 2; the rest keep their previous item.
            int count = Math.min(iconList.size(),
                             AppDavis.getAppConfInfo().getIconAdConf().getMaxNum());

            for (int i = 0; i < count; i++) {
                if (iconList.get(i) != null && i < iconInfoModels.size()) {
                    // Items are cast to IconInfoModelImpl, the type IconInfoModelImpl.parseJson
                    // results are used as here.
                    IconInfoModelImpl iconInfoModel = (IconInfoModelImpl) iconInfoModels.get(i);

                    iconList.get(i).setItem(iconInfoModel);
                }
            }
        }

        private void sleep(long time) {
            try {
                // An interrupt ends this pause early and is swallowed, and the caller's loop
                // continues.
                Thread.sleep(time);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
