package com.fenvinor.android.sdk.instream;

/**
 * インストリーム広告画像読み込みのリスナインタフェース
 */
public interface ADVSInstreamAdImageLoaderListener {
    /**
     * インストリーム広告画像読み込みに成功したときに呼ばれる
     * @param imageUrl 取得したイメージのurl
     */
    void onAdImageLoaded(String imageUrl);

    /**
     * インストリーム広告画像読み込みに失敗したときに呼ばれる
     * @param imageUrl 読み込みに失敗したイメージのurl
     * @param reason エラー原因の理由
     */
    void onAdImageLoadedFail(String imageUrl, String reason);
}
