/*
 * Reads this app's version name from the package manager, falling back to an empty string if the
 * app's own package is not found.
 */
package jp.mivivia.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationUtils {

	private ApplicationUtils() {
	}

	/**
	 * アプリのバージョン名を取得する。
	 * 
	 * @param context
	 * @return バージョン名、取得できない場合は空文字
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
