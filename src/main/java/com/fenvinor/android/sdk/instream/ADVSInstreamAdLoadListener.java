package com.fenvinor.android.sdk.instream;

/**
 * インストリーム広告取得のリスナインタフェース
 */
public interface ADVSInstreamAdLoadListener {

    /**
     * インストリーム広告の取得が開始された時に呼ばれる
     */
    public void instreamAdLoaderDidStartLoadingAd();

    /**
     * インストリーム広告の取得が終了した時に呼ばれる
     */
    public void instreamAdLoaderDidFinishLoadingAds();

    /**
     * インストリーム広告クリックしたときに呼ばれる
     * @param url 飛び先リダイレクトurl
     */
    public void instreamAdLoaderDidClick(String url);

    /**
     * インストリーム広告の取得に成功し、イメージが表示された時に呼ばれる
     * @param imageUrl メインイメージのurl
     */
    public void instreamAdLoaderDidFinishLoadingMainImage(String imageUrl);

    /**
     * インストリーム広告の取得に成功し、アイコンイメージが表示された時に呼ばれる
     * @param imageUrl アイコンイメージのurl
     */
    public void instreamAdLoaderDidFinishLoadingIconImage(String imageUrl);

    /**
     * インストリーム広告の取得に失敗した時に呼ばれる
     * @param errorString エラー内容
     */
    public void instreamAdLoaderDidFailToLoadAdError(String errorString);

    /**
     * インストリーム広告の取得画像をロードしている間に発生したエラーを返す
     * @param errorString エラー内容
     */
    public void instreamAdLoaderDidFailToLoadImageError(String errorString);
}
