/*
 * Reacts to package-added broadcasts by taking the installed package name from the intent data,
 * finding the stored click whose url_scheme equals it, and handing that record to
 * AppInstallationMonitor for removal and the conversion request.
 */
package com.fenvinor.android.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;

public class AppInstallationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CustomLogger.d("onReceive");

		// only handle package added.
		if (!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			CustomLogger.d("Not receive Intent.ACTION_PACKAGE_ADDED");
			return;
		}
		
		// Currently, receiver only uses for App Transition(conv_type=0)
		
		String urlScheme = intent.getData().getEncodedSchemeSpecificPart();
		// For data such as package:com.example.app the encoded scheme-specific part is
		// com.example.app, so a stored url_scheme must hold the bare package name to match.
		ADVSClickURLInfoModel item = AppInstallationMonitor.getInstance().monitorAppClickInfo(urlScheme);
		if (item == null) {
			CustomLogger.d("Not match saved one w/ installed one =" + urlScheme);
			return;
		} else {
			// 例外が起きてもレシーバーを落とさない
			try {
				AppInstallationMonitor.getInstance().removeAndSendMonitorAppClickInfo(context, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
