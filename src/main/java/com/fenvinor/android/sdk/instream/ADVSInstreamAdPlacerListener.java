package com.fenvinor.android.sdk.instream;

import com.fenvinor.android.sdk.model.ADVSInstreamInfoModel;

import java.util.List;

/**
 * インストリーム広告取得のリスナインタフェース
 */
public interface ADVSInstreamAdPlacerListener {

    /**
     * インストリーム広告の取得に成功した時に呼ばれる
     * @param list 広告取得結果リスト
     */
    public void onAdsLoaded(List<? extends ADVSInstreamInfoModel> list);

    /**
     * インストリーム広告の取得に成功し、イメージが表示された時に呼ばれる
     * @param imageUrl メインイメージのurl
     */
    public void onAdMainImageLoaded(String imageUrl);

    /**
     * インストリーム広告の取得に成功し、アイコンイメージが表示された時に呼ばれる
     * @param imageUrl アイコンイメージのurl
     */
    public void onAdIconImageLoaded(String imageUrl);

    /**
     * インストリーム広告の取得に失敗した時に呼ばれる
     * @param errorString エラー内容
     */
    public void onAdsLoadedFail(String errorString);

    /**
     * インストリーム広告の取得画像をロードしている間に発生したエラーを返す
     * @param imageUrl 読み込みに失敗したイメージのurl
     * @param errorString エラー内容
     */
    public void onAdImageLoadedFail(String imageUrl, String errorString);

    /**
     * インストリーム広告クリックしたときに呼ばれる
     * @param url 飛び先リダイレクトurl
     */
    public void onAdClicked(String url);
}
