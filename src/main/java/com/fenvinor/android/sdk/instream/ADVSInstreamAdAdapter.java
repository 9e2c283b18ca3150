package com.fenvinor.android.sdk.instream;

import android.widget.ListAdapter;

/**
 * インストリーム広告表示機能付きアダプター<br>
 * <p>
 *     このアダプターのインスタンス生成するときに<br>
 *     配置位置、件数、取得したデータ、挿入位値などを指定すること
 * </p>
 * @param <T> オリジナルListAdapter
 */
public interface ADVSInstreamAdAdapter<T extends ListAdapter> extends ListAdapter {
    /**
     * 広告掲出リクエストを行う
     */
    void loadAd();

    /**
     * インストリーム広告の取得・描画周りの処理状態変化を外部に伝えるリスナをセットする
     * @param listener リスナ
     */
    void setAdListener(ADVSInstreamAdLoadListener listener);
}
