/*
 * Manages the on-disk cache of one promotion image under the given cache directory, keyed by its
 * URL. ApplicationsInfoUpdater downloads it in the background, and PromotionDialog loads it for
 * display and deletes it on close.
 */
package jp.mivivia.promotion;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import jp.mivivia.common.file.BitmapFileAccessor;
import jp.mivivia.common.net.BitmapDownloader;

/**
 * プロモーションの画像ファイルをダウンロードするクラス
 *
 */
class PromotionImageDownloader {

    private final String url;

    private final File cacheDir;

    /**
     * コンストラクタ
     */
    public PromotionImageDownloader(String url, File cacheDir) {
        this.url = url;
        this.cacheDir = cacheDir;
    }

    /**
     * ダウンロード
     */
    public void download() {

        Bitmap bitmap = null;
        try {
            // Network errors are only logged; a failed fetch saves nothing, so existsCache() stays
            // false and the next update can try again.
            bitmap = BitmapDownloader.getBitmap(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }

        final File file = new File(cacheDir, getHashedName());
        BitmapFileAccessor accessor = new BitmapFileAccessor(file);
        try {
            accessor.save(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ファイルから利用
     * 
     * @return bitmap
     */
    public Bitmap load() {
        File file = new File(cacheDir, getHashedName());

        if (!file.exists()) {
            return null;
        }

        BitmapFileAccessor accessor = new BitmapFileAccessor(file);
        return accessor.load();
    }

    /**
     * キャッシュを削除
     */
    public void deleteCache() {
        File file = new File(cacheDir, getHashedName());

        if (file.exists()) {
            // A missing file is skipped, and the result of delete() is ignored.
            file.delete();
        }
    }

    /**
     * キャッシュが存在するかをチェック
     * 
     * @return boolean
     */
    public boolean existsCache() {
        File file = new File(cacheDir, getHashedName());

        return file.exists();
    }

    public String getHashedName() {
        // The file name is the decimal String hashCode of the URL and may be negative, e.g.
        // "-1024"; the same URL always maps to the same file.
        return String.valueOf(url.hashCode());
    }
}
