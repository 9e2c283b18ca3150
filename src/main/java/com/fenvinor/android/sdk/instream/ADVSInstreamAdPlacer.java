package com.fenvinor.android.sdk.instream;

import android.view.View;
import android.view.ViewGroup;

import com.fenvinor.android.sdk.model.ADVSInstreamInfoModel;

/**
 * インストリーム広告を表示する機能を提供する
 */
public interface ADVSInstreamAdPlacer {

    /**
     * インストリーム広告表示に利用するviewのカスタマイズを行うクラスをセット。
     * @param binder 実装のカスタマイズ用クラス
     */
    void registerAdViewBinder(ADVSInstreamAdViewBinder binder);

    /**
     * 広告掲出リクエストを行う
     */
    void loadAd();

    /**
     * インストリーム広告を表示する。
     * once load(see {@link com.fenvinor.android.sdk.instream.ADVSInstreamAdPlacer#loadAd()}), in this method, we should place ads like a *skimming*
     *
     * @param data 広告取得データ
     * @param convertView ListView.getVievとかの引数に渡ってくるview
     * @param parent ListView.getVievとかの引数に渡ってくるview
     * @return 広告画像が表示されたレイアウト
     */
    View placeAd(ADVSInstreamInfoModel data, View convertView, ViewGroup parent);

    /**
     * インストリーム広告の取得・描画周りの処理状態変化を外部に伝えるリスナをセットする
     * @param listener リスナ
     */
    void setAdListener(ADVSInstreamAdPlacerListener listener);

}
