/*
 * Holds the SDK's process-wide state and starts it up. init stores the media id, sets the status
 * to Start and launches one task that saves an advertising ID and a new random UUID through
 * UserSetting. The task then fetches the app configuration, retrying until it succeeds, and
 * publishes the result into static volatile fields. A lock on the class lets a later init cancel
 * that task without the cancelled task overwriting state. The create methods are plain factories
 * for the loader, adapter and placer implementations.
 */
package com.fenvinor.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.ListAdapter;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fenvinor.android.sdk.appimp.ADVSAppImpLoader;
import com.fenvinor.android.sdk.appimp.AppImpLoaderImpl;
import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.http.HttpRequestException;
import com.fenvinor.android.sdk.icon.ADVSIconAdLoader;
import com.fenvinor.android.sdk.icon.IconAdLoaderImpl;
import com.fenvinor.android.sdk.instream.ADVSInstreamAdAdapter;
import com.fenvinor.android.sdk.instream.ADVSInstreamAdPlacer;
import com.fenvinor.android.sdk.instream.InstreamAdAdapterImpl;
import com.fenvinor.android.sdk.instream.InstreamAdPlacerImpl;
import com.fenvinor.android.sdk.model.AppConfInfoModel;
import com.fenvinor.android.sdk.util.BaseAsyncTask;
import com.fenvinor.android.sdk.util.CustomLogger;
import com.fenvinor.android.sdk.util.UserSetting;
import com.fenvinor.android.sdk.wall.ADVSWallAdLoader;
import com.fenvinor.android.sdk.wall.WallAdLoaderImpl;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class AppDavis {
	private static String mediaId;
	private static volatile AppConfInfoModel appConfInfo;

	public static enum ADVSInitStatusType {
		ADVSInitStatusTypeNone,
		ADVSInitStatusTypeStart,
		ADVSInitStatusTypeDone,
		ADVSInitStatusTypeError
	};

	/**
	 * Written by the task and read from any thread, hence volatile; stays at Start for as long as
	 * fetches keep failing.
	 */
	public static volatile ADVSInitStatusType ADVSInitStatus = ADVSInitStatusType.ADVSInitStatusTypeNone;
	/**
	 * Holds the latest fetch failure and is cleared by init and by each successful fetch, so a
	 * non-null value while the status is Start means the last attempt failed.
	 */
	public static volatile Exception ADVSInitException = null;
	// スレッド数は CPU コア数
	public static ExecutorService ADVSFixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

	private static AdvertisingIdTask advertisingIdTask = null;
	private static Boolean muteLogOutput = false;

	/**
	 * Takes the same class lock the task takes before publishing. cancel(false) does not interrupt
	 * the old task; its retry loop sees isCancelled on its next pass, at most 100 ms later while
	 * waiting, and exits without writing.
	 */
	public static synchronized void init(Context context, String mediaId){
		if (advertisingIdTask != null) {
			advertisingIdTask.cancel(false);
			advertisingIdTask = null;
		}
		AppDavis.mediaId = mediaId;
		AppDavis.ADVSInitStatus = ADVSInitStatusType.ADVSInitStatusTypeStart;
		AppDavis.ADVSInitException = null;
		advertisingIdTask = new AdvertisingIdTask(context);
		advertisingIdTask.execute();
	}

	public static ADVSAppImpLoader createAppImpLoader(Context context) {
		return new AppImpLoaderImpl(context);
	}

	public static ADVSIconAdLoader createIconAdLoader(Context context) {
		return new IconAdLoaderImpl(context);
	}

	public static ADVSWallAdLoader createWallAdLoader(Activity activity) {
		return new WallAdLoaderImpl(activity);
	}

	public static <T extends ListAdapter> ADVSInstreamAdAdapter<T> createInstreamAdAdapter(Context context, T original,
			String instreamId) {
		return new InstreamAdAdapterImpl<T>(context, original, instreamId, 0, null);
	}

	public static <T extends ListAdapter> ADVSInstreamAdAdapter<T> createInstreamAdAdapter(Context context, T original,
			String instreamId, int interval, List<Integer> manualPositionMap) {
		return new InstreamAdAdapterImpl<T>(context, original, instreamId, interval, manualPositionMap);
	}

	public static ADVSInstreamAdPlacer createInstreamAdPlacer(Context context, String instreamId) {
		return new InstreamAdPlacerImpl(context, null, instreamId, 0, null);
	}

	public static ADVSInstreamAdPlacer createInstreamAdPlacer(Context context, String instreamId, int interval,
			List<Integer> manualPositionMap) {
		return new InstreamAdPlacerImpl(context, null, instreamId, interval, manualPositionMap);
	}


	public static void setMuteLogOutput(Boolean muteLog){
		AppDavis.muteLogOutput = muteLog;
	}


	public static String getMediaId() {
		return mediaId;
	}

	public static AppConfInfoModel getAppConfInfo() {
		// Never returns null: until the first fetch succeeds, callers get
		// AppConfInfoModel.DEFAULT, and a later init keeps the previous configuration until a new
		// one replaces it.
		return AppDavis.appConfInfo == null ? AppConfInfoModel.DEFAULT : AppDavis.appConfInfo;
	}

	public static Boolean muteLogOutput() {
		return AppDavis.muteLogOutput;
	}

	private static class AdvertisingIdTask extends BaseAsyncTask<Void, Void, Void> {
		private Context mContext;
		private static final long FIRST_CONNECT_INTERVAL = 3000;
		private static final long MAX_CONNECT_INTERVAL   = 60000;

		public AdvertisingIdTask(Context context) {
			mContext = context;
		}

		/**
		 * A new random UUID is stored on every run, so each init replaces it; the method then
		 * blocks in loadAppConf until a configuration arrives or the task is cancelled.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String advertisingId = this.getAdvertisingId();
			UserSetting.setAdvertisingId(mContext, advertisingId);
			UserSetting.setUUId(mContext, UUID.randomUUID().toString());
			loadAppConf();
			return null;
		}

		/**
		 * Returns an empty string, never null, when the ID is null or any of the four caught
		 * exceptions is thrown; the failure is only printed.
		 */
		private String getAdvertisingId() {
			String advertisingId = "";
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				advertisingId = adInfo.getId();
				if (advertisingId == null) return "";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}
			return advertisingId;
		}

		/**
		 * The first attempt starts at once, and the wait before the next one doubles after each
		 * try, capped at 60 s. Ignoring request time, attempts start at 0, 3, 9, 21, 45 and 93 s,
		 * then every 60 s.
		 */
		private void loadAppConf() {
			long connectTime     = System.currentTimeMillis();
			long connectInterval = FIRST_CONNECT_INTERVAL;
			AppConfInfoModel fetchedAppConfInfo = null;
			while (fetchedAppConfInfo == null && !isCancelled()) {
				// Waits in 100 ms steps rather than one long sleep, so a cancel is noticed
				// quickly.
				if (connectTime > System.currentTimeMillis()) {
					CustomLogger.d("AppConfTask waits until getting appconf");
					sleep(100);
					continue;
				}
				try {
					HttpRequest request = new HttpRequest();
					String json = request.appconfRequest(mContext);

					fetchedAppConfInfo = AppConfInfoModel.parseJson(json);
					// 失敗したら取得間隔を広げて再実行
					AppDavis.ADVSInitException = null;
				} catch (HttpRequestException e) {
					// A failed request or an unparsable body exposes the cause and leaves the
					// status at Start while the loop retries.
					AppDavis.ADVSInitException = e;
				} catch (JSONException e) {
					AppDavis.ADVSInitException = e;
				}
				connectTime = System.currentTimeMillis() + connectInterval;
				connectInterval = Math.min(2 * connectInterval, MAX_CONNECT_INTERVAL);
			}
			// 再初期化でキャンセルされたタスクは結果を書き込まない(init と同じロックで判定する)
			synchronized (AppDavis.class) {
				if (isCancelled()) return;

				AppDavis.appConfInfo = fetchedAppConfInfo;
				AppDavis.ADVSInitStatus = fetchedAppConfInfo != null ? ADVSInitStatusType.ADVSInitStatusTypeDone : ADVSInitStatusType.ADVSInitStatusTypeError;
				// Drops the static reference so the next init finds no task to cancel.
				AppDavis.advertisingIdTask = null;
			}
		}

		/**
		 * An interrupt only cuts this wait short; the loop then rechecks the time and
		 * cancellation.
		 */
		private void sleep(final long time) {
			try {
				Thread.sleep(time);
			}
			catch (InterruptedException e) {
			}
		}
	}
}
