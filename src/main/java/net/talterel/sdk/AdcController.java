/*
 * Holds the application context set by init and uses static calls to open ad links and load icon
 * images off the main thread. init must run before onClick or getContext, since both read the
 * stored context; setAppIcon does not use it.
 */
package net.talterel.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;

import jp.mivivia.common.net.BitmapDownloader;
import jp.mivivia.common.util.ParallelsAsyncTask;
import net.talterel.sdk.util.AdcLog;

/**
 * 広告の操作を行うクラスです。<br>
 */
public class AdcController {

    private static Context context;

    /**
     * 初期化します。アプリの起動時に呼び出してください。
     *
     * @param context アプリのContext
     */
    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so an activity given here
        // is not held for the life of the process.
        AdcController.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 広告のリンク先を開きます。
     *
     * @param linkUrl リンクURL
     */
    public static void onClick(String linkUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * アイコン画像を読み込んで表示します。
     *
     * @param imageView 表示先
     * @param iconUrl アイコンのURL
     */
    public static void setAppIcon(final ImageView imageView, final String iconUrl) {
        // The download runs in doInBackground. On an IOException it logs the message and returns
        // null, and onPostExecute then leaves the image view unchanged.
        new ParallelsAsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return BitmapDownloader.getBitmap(iconUrl);
                } catch (IOException e) {
                    AdcLog.error("icon load error. " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
