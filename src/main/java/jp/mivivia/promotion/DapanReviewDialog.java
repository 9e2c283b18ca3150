/*
 * Full-screen review prompt with three choices, used instead of the standard review dialog when
 * Settings.isDapanMode is set. It is not cancelable, so the user must pick one: open the store
 * page for this app, never be asked again, or close until the next eligible launch.
 */
package jp.mivivia.promotion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldelix.sec.R;

import jp.mivivia.common.util.IntentUtils;
import jp.mivivia.promotion.api.data.ReviewInfo;

class DapanReviewDialog extends Dialog {

    public DapanReviewDialog(Context context, ReviewInfo info, String reviewDialogFontPath) {
        super(context);

        final Window window = getWindow();
        // The window feature must be requested before setContentView, which Android enforces by
        // throwing otherwise.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.igry_dapan_review_dialog);

        // Transparent window background so only the layout's own drawing is visible around the
        // message.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        final TextView messageTextView = (TextView) findViewById(R.id.review_message);
        messageTextView.setText(info.message);

        // The custom font is optional; an empty or null path keeps the layout's default typeface,
        // and a given path is read from the app's assets.
        if (!TextUtils.isEmpty(reviewDialogFontPath)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), reviewDialogFontPath);
            messageTextView.setTypeface(typeface);
        }

        findViewById(R.id.review_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ストアへジャンプ
                final Intent intent = IntentUtils.createPlayStoreIntent(getContext().getPackageName());
                getContext().startActivity(intent);
                dismiss();
            }
        });

        findViewById(R.id.review_no_thanks).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 今後評価ダイアログを表示しない
                final PromotionSettings s = new PromotionSettings(getContext());
                // ReviewChecker reads this flag and stops offering the review dialog from then on.
                s.setClickedReviewDialogNoThanks(true);
                dismiss();
            }
        });

        findViewById(R.id.review_later).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
