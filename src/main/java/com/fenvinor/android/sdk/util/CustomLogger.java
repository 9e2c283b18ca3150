/*
 * Thin front for android.util.Log that drops every message while AppDavis.muteLogOutput() returns
 * true. The flag is read again on each call, so changing it affects the very next message. The
 * one-argument forms log under the fixed tag "AppDavis", and the two-argument forms pass the
 * caller's tag through unchanged.
 */
package com.fenvinor.android.sdk.util;

import android.util.Log;

import com.fenvinor.android.sdk.AppDavis;

public class CustomLogger {
	private static final String TAG = "AppDavis";

	public static final void d(String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.d(TAG, msg);
		}
	}

	public static final void d(String tag, String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.d(tag, msg);
		}
	}

	public static final void e(String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.e(TAG, msg);
		}
	}

	public static final void e(String tag, String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.e(tag, msg);
		}
	}

	public static final void i(String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.i(TAG, msg);
		}
	}

	public static final void i(String tag, String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.i(tag, msg);
		}
	}

	public static final void v(String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.v(TAG, msg);
		}
	}

	public static final void v(String tag, String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.v(tag, msg);
		}
	}

	public static final void w(String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.w(TAG, msg);
		}
	}

	public static final void w(String tag, String msg) {
		if (!AppDavis.muteLogOutput()) {
			Log.w(tag, msg);
		}
	}
}
