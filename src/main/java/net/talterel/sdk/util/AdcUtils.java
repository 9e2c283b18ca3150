/*
 * Defines the title bar type codes and reads a boolean resource through the context stored by
 * AdcController. AdcController.init must therefore run before usePointDisplayItem.
 */
package net.talterel.sdk.util;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.view.R;

/**
 * アプリの設定(リソース)を参照するユーティリティです。<br>
 */
public class AdcUtils {

    /** タイトルバーの種類 */
    public enum ADC_TITLEBAR_TYPE {
        /**
         * Integer codes matched against the talterel_titlebar_type resource.
         */
        NO_TITLE(0),
        STRING_ONLY(1),
        STRING_WITH_ICON(2);

        private final int value;

        ADC_TITLEBAR_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * @return ポイント表示アイテムを表示する場合true
     */
    public static boolean usePointDisplayItem() {
        return AdcController.getContext().getResources().getBoolean(R.bool.talterel_use_point_display);
    }
}
