package com.fenvinor.android.sdk.icon;

// アイコンを読み込むクラス
public interface ADVSIconAdLoader {
    /**
     * アイコン広告を読み込む
     */
    public void loadAd();
    /**
     * アイコンViewを追加する
     */
    public void addIconView(IconAdView iconAdView);
    /**
     * 広告リクエスト間隔を設定します
     * 
     * @param refreshInterval
     *                広告リクエスト間隔[sec]を指定
     */
    public void setRefreshInterval(float refreshInterval);
    /**
     * 自動ロード開始メソッド
     */
    public void startAutoRefreshing();
    /**
     * 自動ロード停止メソッド
     */
    public void stopAutoRefreshing();
    /**
     * Iconを読み込むリスナー
     */
    public void setOnIconAdLoadListener(ADVSIconAdLoadListener listener);
}
