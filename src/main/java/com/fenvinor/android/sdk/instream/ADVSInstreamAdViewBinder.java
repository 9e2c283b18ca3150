package com.fenvinor.android.sdk.instream;

import android.view.View;

import com.fenvinor.android.sdk.model.ADVSInstreamInfoModel;

/**
 * インストリーム広告viewの描画をカスタマイズする
 */
public interface ADVSInstreamAdViewBinder {
    /**
     * 広告取得結果に応じた描画処理
     */
    void bindAdData(View adView, ADVSInstreamInfoModel info);
}
