/*
 * Shows the details of one ad, passed as a serializable AdcAdData, with install and close buttons.
 * onCreate takes the data from a non-empty saved bundle, otherwise from the launching intent, and
 * finishes at once if neither has it. Otherwise it fills the icon, name, market, category, price,
 * price-change arrows, points and text fields. onSaveInstanceState stores the intent's extra under
 * the same key so a recreated activity finds it again.
 */
package net.talterel.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.MessageFormat;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;
import net.talterel.sdk.util.StringUtils;
import net.talterel.sdk.view.R;

/**
 * 広告の詳細を表示するActivityクラスです。<br>
 */
public final class AdcDetailActivity extends Activity implements View.OnClickListener {

    /** インストールボタン押下時のリスナー */
    class AdcOnClickListener implements View.OnClickListener {

        /**
         * Ad whose link URL is passed on click; set once in the constructor.
         */
        private AdcAdData data;

        /**
         * コンストラクタ
         *
         * @param data 広告データ
         */
        public AdcOnClickListener(AdcAdData data) {
            super();
            this.data = data;
        }

        /**
         * Hands the whole install action to AdcController.onClick with the ad's link URL; this
         * listener itself does not finish the activity.
         */
        public void onClick(View v) {
            AdcController.onClick(data.getLinkUrl());
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdcViewListActivity.setWindowTitle(this);

        setContentView(R.layout.talterel_view_detail);

        // The left title icon is applied only when the configured title bar type matches the
        // STRING_WITH_ICON value.
        if (AdcViewListActivity.getWindowTitleBarType(this) == AdcUtils.ADC_TITLEBAR_TYPE.STRING_WITH_ICON.value()) {
            setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.talterel_icon);
        }

        AdcAdData data = null;

        // 保存状態が無い場合のみインテントから広告データを取得
        if (null != savedInstanceState && savedInstanceState.isEmpty() == false) {
            // A non-empty saved bundle wins over the intent; its value was written by
            // onSaveInstanceState under the same key.
            data = (AdcAdData) savedInstanceState.getSerializable("INTENT_PARAM\uff3fADC_DETAIL");
        } else {
            data = (AdcAdData) getIntent().getSerializableExtra("INTENT_PARAM\uff3fADC_DETAIL");
        }

        // Without ad data nothing is bound and no click listeners are set; the activity finishes
        // and logs an error.
        if (data == null) {
            super.finish();
            AdcLog.error("adcDetailActivity param error.");
        } else {
            // アプリアイコン
            ImageView iconView = (ImageView) findViewById(R.id.talterel_detail_view_appIcon);
            AdcController.setAppIcon(iconView, data.getImageIcon());

            // アプリ名
            TextView appName = (TextView) findViewById(R.id.talterel_detail_view_appName);
            appName.setText(data.getTitle());

            // アプリマーケット
            TextView marketName = (TextView) findViewById(R.id.talterel_detail_view_marketName);
            marketName.setText(data.getMarketName());

            // カテゴリ
            TextView categoryName = (TextView) findViewById(R.id.talterel_detail_view_category);
            // When StringUtils.isEmpty reports the category empty, the view is removed with GONE;
            // otherwise it shows the text.
            if (StringUtils.isEmpty(data.getCategory())) {
                categoryName.setVisibility(View.GONE);
            } else {
                categoryName.setText(data.getCategory());
                categoryName.setVisibility(View.VISIBLE);
            }

            // 価格
            TextView price = (TextView) findViewById(R.id.talterel_detail_view_price);
            // A price of 0 uses the free string; any other value fills the price pattern, e.g. 300
            // is passed to MessageFormat as the string "300".
            if (0 == data.getPrice()) {
                // 無料
                price.setText(getApplicationContext().getResources().getString(R.string.talterel_list_view_price_text_view_free));
            } else {
                // 有料
                MessageFormat message = new MessageFormat(getApplicationContext().getResources().getString(R.string.talterel_list_view_price_text_view));
                price.setText(message.format(new String[]{new Integer(data.getPrice()).toString()}));
            }

            // 価格変動(上昇・下落)
            ImageView arrowUpIcon = (ImageView) findViewById(R.id.talterel_detail_view_arrow_up);
            ImageView arrowDownIcon = (ImageView) findViewById(R.id.talterel_detail_view_arrow_down);
            // An old price of -1, or one equal to the current price, hides both arrows; old 500
            // with price 300 shows only the down arrow, old 300 with price 500 only the up arrow.
            if ((-1 == data.getOldPrice()) || (data.getOldPrice() == data.getPrice())) {
                // 変動なし
                arrowUpIcon.setVisibility(View.GONE);
                arrowDownIcon.setVisibility(View.GONE);
            } else if (data.getOldPrice() > data.getPrice()) {
                // 値下がり
                arrowUpIcon.setVisibility(View.GONE);
                arrowDownIcon.setVisibility(View.VISIBLE);
            } else if (data.getOldPrice() < data.getPrice()) {
                // 値上り
                arrowUpIcon.setVisibility(View.VISIBLE);
                arrowDownIcon.setVisibility(View.GONE);
            }

            // ポイント
            TextView point = (TextView) findViewById(R.id.talterel_detail_view_point);
            // Points appear only when point display is enabled and the value is non-zero; in every
            // other case both the text and its icon are hidden.
            if (AdcUtils.usePointDisplayItem()) {
                // ポイント表示アイテムを表示
                if (0 != data.getPoint()) {
                    String format = getApplicationContext().getResources().getString(R.string.talterel_list_view_point_text_view);
                    MessageFormat message = new MessageFormat(format);
                    // The point goes through Float, so a value of 10 is formatted as "10.0".
                    point.setText(message.format(new String[]{new Float(data.getPoint()).toString()}));
                } else {
                    point.setVisibility(View.GONE);
                    ImageView pointIcon = (ImageView) findViewById(R.id.talterel_detail_view_point_imageView);
                    pointIcon.setVisibility(View.GONE);
                }
            } else {
                // ポイント表示アイテムを非表示
                point.setVisibility(View.GONE);
                ImageView pointIcon = (ImageView) findViewById(R.id.talterel_detail_view_point_imageView);
                pointIcon.setVisibility(View.GONE);
            }

            // 成果条件
            EditText conversion = (EditText) findViewById(R.id.talterel_detail_view_conversionEditText);
            conversion.setText(data.getCvCondition());

            // 説明
            EditText description = (EditText) findViewById(R.id.talterel_detail_view_descriptionEditText);
            description.setText(data.getDescription());

            // 詳細
            EditText detail = (EditText) findViewById(R.id.talterel_detail_view_detailEditText);
            detail.setText(data.getDetail());

            // インストールボタン
            Button installButton = (Button) findViewById(R.id.talterel_detail_view_install_button);
            installButton.setOnClickListener(new AdcOnClickListener(data));

            Button button = (Button) findViewById(R.id.talterel_detail_view_close_button);
            // The close button uses the activity itself as listener, so the onClick below handles
            // it.
            button.setOnClickListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the intent extra rather than the local data, so the stored value is always the one
        // the activity was launched with.
        outState.putSerializable("INTENT_PARAM\uff3fADC_DETAIL", getIntent().getSerializableExtra("INTENT_PARAM\uff3fADC_DETAIL"));
    }

    /**
     * 閉じるボタン押下時に呼び出されます。
     */
    public void onClick(View v) {
        this.finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        // Only calls Activity.finish; onClick reaches it through this.finish, while the
        // missing-data path in onCreate calls super.finish directly.
        super.finish();
    }

}
