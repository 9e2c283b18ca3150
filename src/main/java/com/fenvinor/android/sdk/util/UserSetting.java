/*
 * Stores an advertising id and a UUID in a private SharedPreferences file and derives from them
 * the audience id and type that identify the user. Each reader and writer opens the same named
 * file, and writes use commit(), so a value is on disk before the setter returns. audienceId and
 * audienceType use the same order, advertising id first and the UUID as fallback, so the id and
 * its type always describe the same source. Both return null when neither value is stored.
 */
package com.fenvinor.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

/**
 * ユーザデータに関する情報をアプリ内に保存しておくためのクラスです。<br/>
 * sharedPreferenceから値を取得することで、IFAが取得できていない場合<br/>
 * uuidを取得してくれる機能ができます。
 */
public class UserSetting {
    /**
     * Type codes that audienceType returns as decimal strings: "0" when the advertising id is the
     * source, "1" when the UUID is.
     */
    private static final int AUDIENCE_TYPE_ADID = 0;
    private static final int AUDIENCE_TYPE_UUID = 1;
    private static final String ADVERTISING_ID = "advertising_id";
    private static final String UUID = "uuid";
    private static final String PREFS_NAME = "com.fenvinor.android.sdk_preferences.xml";

    public static String advertisingId(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(ADVERTISING_ID, null);
    }

    /**
     * Null or empty input is ignored, so a stored id is never cleared here; a non-empty value
     * overwrites any earlier one.
     */
    public static void setAdvertisingId(final Context context, final String advertisingId) {
        if (!TextUtils.isEmpty(advertisingId)) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            sp.edit()
                    .putString(ADVERTISING_ID, advertisingId)
                    .commit();
        }
    }

    public static String uuId(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(UUID, null);
    }

    public static void setUUId(final Context context, final String uuId) {
        // The UUID is written only once: it is stored only if none exists yet, so later calls with
        // a different value keep the first one.
        if (TextUtils.isEmpty(uuId(context)) && !TextUtils.isEmpty(uuId)) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            sp.edit()
                    .putString(UUID, uuId)
                    .commit();
        }
    }

    public static String audienceId(final Context context) {
        String audienceId = null;
        String advertisingId = advertisingId(context);
        if (!TextUtils.isEmpty(advertisingId)) {
            // Base64.DEFAULT appends a line break, so "abc" becomes "YWJj\n"; getBytes() uses the
            // platform default charset.
            audienceId = Base64.encodeToString(advertisingId.getBytes(), Base64.DEFAULT);
            return audienceId;
        }

        // Reached only when no advertising id is stored; the result stays null if no UUID is
        // stored either.
        String uuId = uuId(context);
        if (!TextUtils.isEmpty(uuId)) {
            audienceId = Base64.encodeToString(uuId.getBytes(), Base64.DEFAULT);
        }

        return audienceId;
    }

    public static String audienceType(final Context context) {
        String audienceType = null;
        String advertisingId = advertisingId(context);
        if (!TextUtils.isEmpty(advertisingId)) {
            audienceType = String.valueOf(AUDIENCE_TYPE_ADID);
            return audienceType;
        }

        String uuId = uuId(context);
        if (!TextUtils.isEmpty(uuId)) {
            audienceType = String.valueOf(AUDIENCE_TYPE_UUID);
        }

        return audienceType;
    }
}
