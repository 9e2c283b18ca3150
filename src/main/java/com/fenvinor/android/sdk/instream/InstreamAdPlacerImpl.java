/*
 * Loads in-stream ads in the background and turns each returned ad model into a list row view.
 * loadAd starts an InstreamAdTask, which waits for SDK initialisation, requests ads with the
 * current sequence number, parses the JSON, hands the models to the position adjuster and reports
 * to the listener. placeAd then creates or reuses a view and binds the model once per view/model
 * pairing. It also wires click and WebView touch handling and starts an impression task for any
 * model the impression cache does not hold. The placer and its view binder share one listener.
 */
package com.fenvinor.android.sdk.instream;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.R;
import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.http.HttpRequestException;
import com.fenvinor.android.sdk.http.ImpTask;
import com.fenvinor.android.sdk.http.ImpTaskInfoCache;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.ADVSInstreamInfoModel;
import com.fenvinor.android.sdk.model.InstreamInfoModelImpl;
import com.fenvinor.android.sdk.util.AppInstallationMonitor;
import com.fenvinor.android.sdk.util.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;

public class InstreamAdPlacerImpl implements ADVSInstreamAdPlacer {

	/** 広告位置情報を持つクラス */
	private final InstreamAdPositionAdjusterImpl adjuster;

	/**
	 * Maps each view to the model last bound to it. The weak keys let discarded views be
	 * collected, and the click listener finds the ad by looking up the clicked view here.
	 */
	private final WeakHashMap<View, ADVSInstreamInfoModel> adDataWeakMap = new WeakHashMap<View, ADVSInstreamInfoModel>();
	private final Context context;
	
	/** 広告ユニットのID */
	private String adSpotId;
	/**
	 * 広告の取得数<br>
	 */
	private int adCount;
	/**
	 * 広告を挿入する箇所<br>
	 */
	private List<Integer> positions;

	/**
	 * 広告を読み込むためのタスク
	 */
	private InstreamAdTask instreamAdTask;
	/**
	 * 広告をバインドするためのインターフェイス
	 */
	private InstreamAdViewBinderImpl adViewBinder;
	
	/** フック用のリスナー */
	private ADVSInstreamAdPlacerListener internalAdListener;
	
	/** リクエストの回数を区別するのに利用する値 */
	private int sequence;
	/** シーケンス番号はこの値で一周する */
	private final int maxSequence = 1000;
	
	/**
	 * A null adjuster is replaced by a default one, and a default binder is created so placeAd
	 * works before registerAdViewBinder is ever called.
	 */
	public InstreamAdPlacerImpl(Context context, InstreamAdPositionAdjusterImpl adjuster, String adSpotId, int adCount, List<Integer> positions) {
		this.context = context;
		this.adSpotId = adSpotId;
		this.adCount = adCount;
		this.positions = positions;
		this.adjuster = (adjuster == null) ? new InstreamAdPositionAdjusterImpl() : adjuster;
		adViewBinder = new InstreamAdViewBinderImpl(context);
		
		sequence = 0;
	}
	
	@Override
	public void registerAdViewBinder(ADVSInstreamAdViewBinder binder) {
		// The cast means only InstreamAdViewBinderImpl instances are accepted. The current
		// listener is copied onto the new binder, so the listener and the binder can be set in
		// either order.
		adViewBinder = (InstreamAdViewBinderImpl)binder;
		adViewBinder.setAdListener(internalAdListener);
	}

	@Override
	public void setAdListener(ADVSInstreamAdPlacerListener listener) {
		internalAdListener = listener;
		adViewBinder.setAdListener(internalAdListener);
	}
	
	/**
	 * 利用可能な広告をロードする
	 */
	@Override
	public void loadAd() {
		// A pending request is cancelled before a new one starts. cancel(false) does not interrupt
		// the thread, but the wait loop in doInBackground checks isCancelled and stops.
		if (instreamAdTask != null) {
			instreamAdTask.cancel(false);
			instreamAdTask = null;
		}
		instreamAdTask = new InstreamAdTask();
		instreamAdTask.execute();
	}

	/**
	 * 渡された広告情報をビューとしてListViewに配置する。
	 * 
	 * @param adData
	 * @param convertView
	 * @param parent
	 */
	@Override
	public View placeAd(ADVSInstreamInfoModel adData, View convertView, ViewGroup parent) {
		InstreamInfoModelImpl adDataImpl = (InstreamInfoModelImpl) adData;
		View view = convertView;

		if (view == null) {
			view = adViewBinder.createView(parent, adDataImpl.visualFormat());
		}

		// Comparison is by identity. Placing the same model on the same recycled view again skips
		// rebinding and the impression check, while a different model object, even one with equal
		// content, is rebound.
		ADVSInstreamInfoModel savedAdData = adDataWeakMap.get(view);
		// ビューの以前のステータスと差異がある時のみ実行する。
		// これによって無意味なデータの書き直しを防ぐ
		if (savedAdData != adData) {
			adDataWeakMap.put(view, adData);
			adViewBinder.bindAdData(view, adDataImpl);
			// クリックイベントの設置
			view.setOnClickListener(clickListener);
			// WebViewを選択した場合はタッチイベントの登録が必要
			if (view.getId() == R.id.appdavis_instream_ad_webview_frame) {
				// In the WebView layout the inner WebView receives the taps, so its touch listener
				// forwards them to the frame that carries the click listener and is the key in the
				// map.
				View webview = view.findViewById(R.id.appdavis_instream_ad_webview);
				webview.setOnTouchListener(touchListener);
			}
			
			// インプレッションの登録
			ADVSClickURLInfoModel info =(ADVSClickURLInfoModel)adData;
			// An impression is sent only for a model the cache does not already hold, as a
			// one-item list per placement.
			if (!ImpTaskInfoCache.contains(info)) {
				List<ADVSClickURLInfoModel> list = new ArrayList<ADVSClickURLInfoModel>();
				list.add(info);
				ImpTask task = new ImpTask(context);
				task.execute(list);
			}
		}

		return view;
	}
	
	/** 広告がクリックされたときのイベント */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// v is a view passed to placeAd, or the WebView frame via the touch listener, so the
			// lookup finds its bound model. Views never placed give null and are ignored.
			InstreamInfoModelImpl data = (InstreamInfoModelImpl) adDataWeakMap.get(v);
			if (data != null) {
				// 通知処理
				if (internalAdListener != null) {
					internalAdListener.onAdClicked(data.redirect_url());
				}
				AppInstallationMonitor.getInstance().addMonitorAppClickInfo(v.getContext(), data);
			}
		}
	};
	
	/** WebViewでのタップを親ビューのクリックとして扱う */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger-up event on the WebView triggers the frame's click, and that click's
			// result is returned. Every other event returns false, so the WebView keeps its own
			// handling of the touch.
			if (event.getAction() == MotionEvent.ACTION_UP && v.getId() == R.id.appdavis_instream_ad_webview) {
				View parent = (View)v.getParent();
				return parent.performClick();
			} else {
				return false;
			}
		}
	};

	/**
	 * 広告取得タスク
	 */
	private class InstreamAdTask extends BaseAsyncTask<Void, Void, String> {
		private Exception mException = null;
		
		@Override
		protected String doInBackground(Void... params) {
			// Starts empty, so a cancel or an HTTP failure returns "". onPostExecute then reports
			// that as a failure.
			String result = "";
			
			// 初期化完了までキャンセルされない限り待機する
			while (!isCancelled()) {
				// Polls the shared init status every 100 ms. An init that never reaches Done, such
				// as an error status, keeps this loop running until the task is cancelled.
				if (AppDavis.ADVSInitStatus == AppDavis.ADVSInitStatusType.ADVSInitStatusTypeDone) {
					// 初期化完了
					try {
						HttpRequest req = new HttpRequest();
						result = req.adInstreamRequest(context, adSpotId, adCount, positions, sequence);
					} catch (HttpRequestException e) {
						mException = e;
					}
					return result;
				} else {
					sleep(100);
					continue;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String json) {
			// nullまたは""の時は例外を作成
			if (mException == null && TextUtils.isEmpty(json)) {
				mException = new Exception("No ads"); 
			}
			
			// A stored exception takes precedence over the response, so an HTTP error and an empty
			// body both end in onAdsLoadedFail.
			if (mException != null) {
				if (internalAdListener != null) {
					internalAdListener.onAdsLoadedFail(mException.getMessage());
				}
			} else {
				try {
					List<InstreamInfoModelImpl> models = InstreamInfoModelImpl.parseJson(json);
					// リストの挿入位置を整理
					adjuster.insertAds(models);
					// 受信完了通知
					if (internalAdListener != null) {
						internalAdListener.onAdsLoaded(models);
					}
				} catch (JSONException e) {
					// 受信データのparse時のエラー処理
					e.printStackTrace();
					if (internalAdListener != null) {
						internalAdListener.onAdsLoadedFail(e.getMessage());
					}
				}
				// Runs after any response without an exception, whether or not it parsed, and
				// wraps at maxSequence: 999 becomes (999 + 1) % 1000 = 0.
				sequence = (sequence + 1 ) % maxSequence;
			}
		}
		
		private void sleep(long msec) {
			try {
				Thread.sleep(msec);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
