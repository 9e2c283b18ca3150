/*
 * Keeps an in-memory set of clicked ad records so that a later package install can be matched back
 * to its click and reported as a conversion. addMonitorAppClickInfo always opens a URL in a
 * new-task ACTION_VIEW activity. For the App conversion type it also stamps the click time, stores
 * the record and sends a click request in the background. The install path then uses two calls in
 * order: monitorAppClickInfo finds a stored record by url_scheme, and
 * removeAndSendMonitorAppClickInfo rebuilds the set without it and sends the conversion request.
 * The single shared instance holds the set for the life of the process.
 */
package com.fenvinor.android.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvinor.android.sdk.constants.ResponseParameterConstants;
import com.fenvinor.android.sdk.http.HttpRequest;
import com.fenvinor.android.sdk.http.HttpRequestException;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;

import java.util.HashSet;
import java.util.Set;

public class AppInstallationMonitor {

	/**
	 * Created eagerly, and the constructor is private, so every caller of getInstance shares this
	 * one object and its set.
	 */
	private static final AppInstallationMonitor instance = new AppInstallationMonitor();

	/**
	 * Pending App-type clicks, kept in a HashSet that uses the model's equals and hashCode.
	 * removeAndSendMonitorAppClickInfo replaces this reference with a new set rather than changing
	 * the old one.
	 */
	private Set<ADVSClickURLInfoModel> monitorAppClickInfos = new HashSet<ADVSClickURLInfoModel>();

	private AppInstallationMonitor() {
		// NOP
	}

	public static AppInstallationMonitor getInstance() {
		return instance;
	}

	/**
	 * AppInstallationMonitorに登録する
	 * 登録時に記録を飛ばすけど、URLをブラウザ起動する
	 * 
	 * @return clickURLInfoModelがnullでなければtrue
	 */
	public boolean addMonitorAppClickInfo(Context context, ADVSClickURLInfoModel clickURLInfoModel) {
		if (clickURLInfoModel != null) {

			String url;
			// 「遷移タイプ」が「App」の時のみURL保存/送信＆インストール処理を行う
			if (ResponseParameterConstants.CONV_TYPE_APP.equals(clickURLInfoModel.conv_type())) {
				// ClickTimeを保存
				clickURLInfoModel.setClickTime(System.currentTimeMillis());
				// Removing before adding makes an equal record already in the set give way to this
				// one with the fresh click time, because HashSet.add keeps an existing equal
				// element and ignores the new one.
				monitorAppClickInfos.remove(clickURLInfoModel);
				monitorAppClickInfos.add(clickURLInfoModel);
				CustomLogger.d("Save clicked app package name =" + clickURLInfoModel.url_scheme());
				// The click request runs off the UI thread, and the browser below is opened
				// without waiting for it.
				new ClickTask(context).execute(clickURLInfoModel);
				// リダイレクトURLを開く
				url = clickURLInfoModel.redirect_url();
			} else {
				// クリックURLを開く
				url = UrlBuilder.clickUrl(context, clickURLInfoModel);
			}
			
			// For App type this is redirect_url and the click was sent by ClickTask; any other
			// type opens the URL from UrlBuilder.clickUrl and sends no click request here.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Starting an activity from a Context that is not an Activity throws unless
			// FLAG_ACTIVITY_NEW_TASK is set.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Returns true even when no activity can handle the URL; only a null model gives
			// false.
			return true;
		}
		return false;
	}

	/**
	 * AppInstallationMonitorから削除し、インストール通知を行う
	 */
	public void removeAndSendMonitorAppClickInfo(Context context, ADVSClickURLInfoModel clickURLInfoModel) {
		if (clickURLInfoModel != null) {
			// Building a new set avoids removing from the set while iterating it, which would
			// throw ConcurrentModificationException.
			Set<ADVSClickURLInfoModel> tmp = new HashSet<ADVSClickURLInfoModel>();
			for (ADVSClickURLInfoModel storedOne : monitorAppClickInfos) {
				// Matching is by redirect_url, not by equals, so every stored record with the same
				// redirect URL is dropped.
				if (!storedOne.redirect_url().equals(clickURLInfoModel.redirect_url())) {
					long passedTime = System.currentTimeMillis() - storedOne.click_time();

					// リダイレクトURLが異なり、クリックしてから30日以内のもののみ残す
					if (passedTime <= 30L * 24 * 60 * 60 * 1000) {
						tmp.add(storedOne);
					}
				}
			}
			monitorAppClickInfos = tmp;

			// The conversion is sent for the given record even if no equal record was stored.
			new ConvTask(context).execute(clickURLInfoModel);
		} else {
			return;
		}
	}

	/**
	 * @return 見つかった場合はADVSClickURLInfoModelを、見つからなかった場合はnullを返す
	 */
	public ADVSClickURLInfoModel monitorAppClickInfo(String installedAppUrlScheme) {
		// Linear scan that returns the first record whose url_scheme equals the argument; if
		// several match, HashSet order decides which.
		for (ADVSClickURLInfoModel monitorAppClickInfo : monitorAppClickInfos) {
			CustomLogger.d("Check whether conversion exists or not:installed app package name=" + installedAppUrlScheme + ":saved app package name=" + monitorAppClickInfo.url_scheme());
			if (monitorAppClickInfo.url_scheme().equals(installedAppUrlScheme)) {
				return monitorAppClickInfo;
			}
		}

		return null;
	}

	/**
	 * Sends the click request for the first argument; a failed request is only printed, and
	 * nothing is retried or reported back.
	 */
	private class ClickTask extends BaseAsyncTask<ADVSClickURLInfoModel, Void, Void> {
		private Context context;

		public ClickTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(ADVSClickURLInfoModel... params) {
			try {
				new HttpRequest().clickRequest(context, params[0]);
			} catch (HttpRequestException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Sends the conversion request for the first argument; a failed request is only printed, and
	 * nothing is retried or reported back.
	 */
	private class ConvTask extends BaseAsyncTask<ADVSClickURLInfoModel, Void, Void> {
		private Context context;

		public ConvTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(ADVSClickURLInfoModel... params) {
			try {
				new HttpRequest().convRequest(context, params[0]);
			} catch (HttpRequestException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
