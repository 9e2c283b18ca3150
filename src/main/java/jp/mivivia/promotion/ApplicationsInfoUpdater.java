/*
 * Fetches the applications settings JSON from the API server for one package, parses it, stores
 * the raw JSON in PromotionSettings and prefetches the promotion image into the cache directory.
 * IgryPromotion calls update() from a background task, so the blocking network and file work here
 * stays off the main thread. A network or parse failure returns ApplicationsInfo.NULL without
 * touching stored settings.
 */
package jp.mivivia.promotion;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import jp.mivivia.common.net.HttpException;
import jp.mivivia.promotion.api.Applications;
import jp.mivivia.promotion.api.data.ApplicationsInfo;
import jp.mivivia.promotion.api.data.PromotionInfo;

import org.json.JSONException;

/**
 * 設定情報を書き換えるクラス
 *
 */
class ApplicationsInfoUpdater {

    /**
     * Held weakly so a finished activity can be collected while the request runs; when it has
     * been, update() still returns the parsed info but saves nothing.
     */
    private final WeakReference<Context> context;
    
    private final String authority;
    private final String packageName;

    public ApplicationsInfoUpdater(Context context, String authority, String packageName) {
        this.context = new WeakReference<Context>(context);
        this.authority = authority;
        this.packageName = packageName;
    }

    public ApplicationsInfo update() {
        final Applications applications = new Applications(authority, packageName);
        String json = null;
        ApplicationsInfo applicationsInfo = null;

        try {
            // API実行
            json = applications.get();
        } catch (IOException e) {
            return ApplicationsInfo.NULL;
        } catch (HttpException e) {
            return ApplicationsInfo.NULL;
        }

        // 設定情報Jsonを解析
        try {
            applicationsInfo = ApplicationsInfo.parse(json);
        } catch (JSONException e) {
            return ApplicationsInfo.NULL;
        }

        final Context c = context.get();
        if (c != null) {
            // Jsonをプリファレンスに保存
            final PromotionSettings settings = new PromotionSettings(c);
            settings.setApplicationsInfo(json);

            // Skips the image download when the promotion id equals the one PromotionDialog
            // recorded on close, since that promotion will not be offered again.
            if (settings.getLastPromotionId() != applicationsInfo.promotion.id) {
                // プロモーション画像をダウンロードしてキャッシュする
                loadPromotionBitmap(applicationsInfo.promotion, c.getCacheDir());
            }
        }
        return applicationsInfo;
    }

    /**
     * プロモーション画像を読み込みキャッシュ
     * 
     * @param info
     * @param cacheDir
     */
    private void loadPromotionBitmap(PromotionInfo info, File cacheDir) {
        if (info == null || info.isNull()) return;

        if (TextUtils.isEmpty(info.imageUrl)) return;

        PromotionImageDownloader downloader = new PromotionImageDownloader(info.imageUrl, cacheDir);
        if (!downloader.existsCache()) {
            downloader.download();
        }
    }
}
