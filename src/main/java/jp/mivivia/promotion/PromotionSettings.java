/*
 * Persists the promotion library's per-install state in a private SharedPreferences file named
 * after this class: a device id, launch count and first-launch time, the dialog "no thanks" flags,
 * the last promotion id, and the current and previous applications-info JSON with its update time.
 * Each accessor fetches the preferences again through the weakly held context and writes
 * synchronously with commit. setApplicationsInfo moves the prior JSON into the old slot, so
 * loadOldApplicationsInfo returns the snapshot before the latest one. setLaunchCount also stamps
 * the first-launch time once, and isFirstDay measures against it.
 */
package jp.mivivia.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.lang.ref.WeakReference;

import jp.mivivia.promotion.api.data.ApplicationsInfo;

import org.json.JSONException;

class PromotionSettings {

    private static final String KEY_OLD_APPLICATIONS_INFO = "old_applications_info";
    private static final String KEY_APPLICATIONS_INFO = "applications_info";
    private static final String KEY_CLICKED_REVIEW_DIALOG_NO_THANKS = "clicked_review_dialog_no_thanks";
    private static final String KEY_CLICKED_UPDATE_DIALOG_NO_THANKS = "clicked_update_dialog_no_thanks";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_PUSH_INFO = "push_info";
    private static final String KEY_LAST_PROMOTION_ID = "last_promotion_id";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_APPLICATIONS_INFO_UPDATE_TIME = "application_info_update_time";

    /**
     * Every accessor dereferences this, so the context must still be reachable when one is called;
     * if it has been collected, context.get() yields null and getPreferences throws
     * NullPointerException.
     */
    private WeakReference<Context> context;

    private boolean clickedUpdateDialogNoThanks = false;

    PromotionSettings(Context context) {
        this.context = new WeakReference<Context>(context);
        getPreferences();
    }

    String getUuid() {
        SharedPreferences preferences = getPreferences();
        String uuid = preferences.getString(KEY_UUID, "");
        // A missing key reads as the empty default, so the id is generated and committed only on
        // the first call, and every later call returns the stored value.
        if (uuid.isEmpty()) {
            uuid = new Uuid().getUuid(context.get());
            preferences.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    private SharedPreferences getPreferences() {
        return context.get().getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
    }

    int getLaunchCount() {
        return getPreferences().getInt(KEY_LAUNCH_COUNT, 0);
    }

    void setLaunchCount(int count) {
        getPreferences().edit().putInt(KEY_LAUNCH_COUNT, count).commit();

        // Recording the first launch here means the timestamp starts from the first time a launch
        // count is saved.
        setFirstLaunch();
    }

    boolean isClickedUpdateDialogNoThanks() {
        return getPreferences().getBoolean(KEY_CLICKED_UPDATE_DIALOG_NO_THANKS,
                false);
    }

    void setClickedUpdateDialogNoThanks(boolean clicked) {
        getPreferences().edit()
                .putBoolean(KEY_CLICKED_UPDATE_DIALOG_NO_THANKS, clicked)
                .commit();
    }

    boolean isClickedReviewDialogNoThanks() {
        return getPreferences().getBoolean(KEY_CLICKED_REVIEW_DIALOG_NO_THANKS,
                false);
    }

    void setClickedReviewDialogNoThanks(boolean clicked) {
        getPreferences().edit()
                .putBoolean(KEY_CLICKED_REVIEW_DIALOG_NO_THANKS, clicked)
                .commit();
    }

    void setApplicationsInfo(String applicationsInfo) {
        SharedPreferences preferences = getPreferences();
        // Read before the edit so the value being replaced can be kept as the previous snapshot.
        String oldApplicationsInfo = preferences.getString(KEY_APPLICATIONS_INFO, null);
        SharedPreferences.Editor editor = preferences.edit();
        // On the first call there is no prior value, and putting null removes the key, so
        // loadOldApplicationsInfo then returns ApplicationsInfo.NULL.
        editor.putString(KEY_OLD_APPLICATIONS_INFO, oldApplicationsInfo);
        editor.putString(KEY_APPLICATIONS_INFO, applicationsInfo);
        editor.commit();
    }

    ApplicationsInfo loadApplicationsInfo() {
        SharedPreferences preferences = getPreferences();
        String applicationsInfo = preferences.getString(KEY_APPLICATIONS_INFO, null);
        // Both an absent key and JSON that fails to parse yield the NULL object rather than an
        // exception.
        if (applicationsInfo == null) return ApplicationsInfo.NULL;

        try {
            return ApplicationsInfo.parse(applicationsInfo);
        } catch (JSONException e) {
            return ApplicationsInfo.NULL;
        }
    }

    ApplicationsInfo loadOldApplicationsInfo() {
        SharedPreferences preferences = getPreferences();
        String applicationsInfo = preferences.getString(KEY_OLD_APPLICATIONS_INFO, null);
        if (applicationsInfo == null) return ApplicationsInfo.NULL;

        try {
            return ApplicationsInfo.parse(applicationsInfo);
        } catch (JSONException e) {
            return ApplicationsInfo.NULL;
        }
    }

	void setLastPromotionId(int id) {
		getPreferences().edit().putInt(KEY_LAST_PROMOTION_ID, id).commit();
	}

	int getLastPromotionId() {
		return getPreferences().getInt(KEY_LAST_PROMOTION_ID, 0);
	}

    private void setFirstLaunch() {
        // Zero is the unset default, so only the first call writes and later launches keep the
        // original time.
        if (getFirstLaunch() != 0) return;
        getPreferences().edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).commit();
    }

    private long getFirstLaunch() {
        return getPreferences().getLong(KEY_FIRST_LAUNCH, 0);
    }

    boolean isFirstDay() {
        long firstLaunch = getFirstLaunch();
        // With no recorded first launch the difference is the whole epoch time, far over a day, so
        // this returns false; launched at T and checked at T plus three hours, it returns true.
        return (System.currentTimeMillis() - firstLaunch) < DateUtils.DAY_IN_MILLIS;
    }

    void setApplicationsInfoUpdateTime(long time) {
        getPreferences().edit().putLong(KEY_APPLICATIONS_INFO_UPDATE_TIME, time).commit();
    }

    long getApplicationsInfoUpdateTime() {
        // Returns 0 until a time has been stored.
        return getPreferences().getLong(KEY_APPLICATIONS_INFO_UPDATE_TIME, 0);
    }
}
