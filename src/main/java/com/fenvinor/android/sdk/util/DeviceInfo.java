/*
 * Reads device and locale facts: the model from Build.MODEL, a fixed OS name, the release string,
 * and the default Locale's language and country codes.
 */
package com.fenvinor.android.sdk.util;

import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

	public static String deviceName() {
		return Build.MODEL;
	}

	public static String osName() {
		return "Android";
	}

	public static String osVersion() {
		return String.valueOf(Build.VERSION.RELEASE);
	}

	public static String language() {
		return Locale.getDefault().getLanguage();
	}

	public static String country() {
		return Locale.getDefault().getCountry();
	}
}
