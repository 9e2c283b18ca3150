/*
 * Sends an impression request for each ad in a list in the background and records successes in
 * ImpTaskInfoCache.
 */
package com.fenvinor.android.sdk.http;

import android.content.Context;

import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.util.BaseAsyncTask;

import java.util.List;

public class ImpTask extends BaseAsyncTask<List<ADVSClickURLInfoModel>, Void, Void> {
	private Context context;

	public ImpTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(List<ADVSClickURLInfoModel>... params) {
		if (params == null || params[0] == null) {
			return null;
		}

		HttpRequest httpRequest = new HttpRequest();
		for (ADVSClickURLInfoModel adInfo : params[0]) {
			try {
				httpRequest.impRequest(context, adInfo);
				// Reached only if impRequest succeeds, so failed ads stay uncached; a failure
				// skips to the next ad.
				ImpTaskInfoCache.setInfo(adInfo);
			} catch (HttpRequestException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
