/*
 * Reads the title bar type from an integer resource and requests the matching window feature on an
 * activity.
 */
package net.talterel.sdk.activity;

import android.app.Activity;
import android.view.Window;

import net.talterel.sdk.util.AdcUtils;
import net.talterel.sdk.view.R;

/**
 * 広告一覧のActivityクラスです。<br>
 */
public class AdcViewListActivity extends Activity {

    /**
     * タイトルバーの種類に応じたウィンドウの機能を要求します。setContentViewの前に呼び出してください。
     */
    public static void setWindowTitle(Activity activity) {
        int type = getWindowTitleBarType(activity);
        // NO_TITLE removes the title bar and STRING_WITH_ICON asks for a left icon. STRING_ONLY
        // and any unmatched value request nothing, so the default title stays.
        if (type == AdcUtils.ADC_TITLEBAR_TYPE.NO_TITLE.value()) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else if (type == AdcUtils.ADC_TITLEBAR_TYPE.STRING_WITH_ICON.value()) {
            activity.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        }
    }

    /**
     * @return アプリの設定のタイトルバーの種類({@link AdcUtils.ADC_TITLEBAR_TYPE#value()})
     */
    public static int getWindowTitleBarType(Activity activity) {
        // The value is compared with ADC_TITLEBAR_TYPE codes, where 0, 1 and 2 map to the three
        // types.
        return activity.getResources().getInteger(R.integer.talterel_titlebar_type);
    }
}
