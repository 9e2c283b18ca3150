/*
 * Full-screen promotion shown when PromotionChecker passes, using the image that
 * ApplicationsInfoUpdater cached earlier. The confirm button and the image both open the promotion
 * URL in a browser. Either of those, or the close view, then records the promotion id, deletes the
 * cached image and dismisses, so the same promotion is not offered again.
 */
package jp.mivivia.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.taldelix.sec.R;

import jp.mivivia.common.util.IntentUtils;
import jp.mivivia.promotion.api.data.PromotionInfo;

class PromotionDialog extends Dialog {

    PromotionDialog(Activity activity, final PromotionInfo promotionInfo) {
        super(activity);

        final Window window = getWindow();
        // Requested before setContentView, as Android requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.igry_promotion_dialog);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back cannot skip recording the promotion as closed.
        setCancelable(false);

        final View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWeb(promotionInfo.url);
                close(promotionInfo);
            }
        };

        final Button button = (Button) findViewById(R.id.confirm);
        button.setText(promotionInfo.label);
        button.setOnClickListener(positiveButtonClickListener);

        // 画像ファイルを読み込み
        final PromotionImageDownloader downloader = new PromotionImageDownloader(
                promotionInfo.imageUrl, getContext().getCacheDir());
        // Reads the file synchronously; when the download never finished it returns null and the
        // image view stays empty.
        final Bitmap bitmap = downloader.load();

        final ImageView image = (ImageView) findViewById(R.id.promotion_image);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(positiveButtonClickListener);

        final View close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close(promotionInfo);
            }
        });
    }

    /**
     * 外部ブラウザでURLを開く
     * 
     * @param url
     */
    private void showWeb(String url) {
        final Intent intent = IntentUtils.createViewActionIntent(url);
        getContext().startActivity(intent);
    }

    /**
     * 今回のプロモーションをクローズ
     * 
     * @param info
     */
    private void close(PromotionInfo info) {
        final PromotionSettings settings = new PromotionSettings(getContext());
        // PromotionChecker and ApplicationsInfoUpdater compare against this id, so both the dialog
        // and the image download stop for this promotion.
        settings.setLastPromotionId(info.id);

        final PromotionImageDownloader downloader = new PromotionImageDownloader(info.imageUrl,
                getContext().getCacheDir());
        // The cached image is no longer needed once the promotion is closed.
        downloader.deleteCache();

        dismiss();
    }
}
