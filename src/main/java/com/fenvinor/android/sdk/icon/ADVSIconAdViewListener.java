/*
 * Callbacks about a single icon view: its image was shown, its image failed to load with an error
 * message, or it was clicked.
 */
package com.fenvinor.android.sdk.icon;

// Viewにアイコンを読みこんだ時のメソッド
public interface ADVSIconAdViewListener {
	/**
	 * Viewの中に画像が表示された時に呼び出されるメソッド
	 */
    public void iconAdLoaderDidReceiveIconAdView();
    /**
     * Viewの中に画像が読み込めなかった時に呼び出されるメソッド
     * @param errorMessage
     */
    public void iconAdLoaderDidFailedToReceiveIconViewError(String errorMessage);
    public void iconAdLoaderDidClickIconAdView();
}
