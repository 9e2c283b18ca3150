package jp.mivivia.common.play.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * GCMのレジストリIDを保存するクラス
 */
class GcmSettings {

	private static final String KEY_REGISTRATION_ID = "registration_id";

	/**
	 * The preference file is named after the runtime class name, and every call reads the same
	 * single key from it.
	 */
	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	void storeRegistrationId(Context context, String registrationId) {
		// commit writes synchronously, so the id is saved by the time this returns.
		getPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
	}

	/**
	 * @return 保存されたレジストリID、無い場合は空文字
	 */
	String getRegistrationId(Context context) {
		return getPreferences(context).getString(KEY_REGISTRATION_ID, "");
	}
}
