/*
 * Builds ACTION_VIEW intents for a URL, with a helper that points at the store's details page for
 * a package.
 */
package jp.mivivia.common.util;

import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

	private IntentUtils() {
	}

	/**
	 * Playストアのアプリページを開くIntentを生成する。
	 * 
	 * @param packageName
	 * @return
	 */
	public static Intent createPlayStoreIntent(String packageName) {
		return createViewActionIntent("market://details?id=" + packageName);
	}

	/**
	 * URLを開くIntentを生成する。
	 * 
	 * @param url
	 * @return
	 */
	public static Intent createViewActionIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
