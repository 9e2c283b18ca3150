/*
 * Sends error messages to the Android log under one fixed tag.
 */
package net.talterel.sdk.util;

import android.util.Log;

/**
 * ログ出力クラスです。<br>
 */
public class AdcLog {

    private static final String TAG = "Talterel";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
