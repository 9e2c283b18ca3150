/*
 * Callbacks a loader uses to report that an icon ad load started, finished or failed with a
 * message.
 */
package com.fenvinor.android.sdk.icon;

// アイコンを読みこむ時に起動されるメソッド
public interface ADVSIconAdLoadListener {
    public void iconAdLoaderDidFinishLoadingAd();
    public void iconAdLoaderDidFailToLoadAdError(String errorMessage);
    public void iconAdLoaderDisStartLoadingAd();
}
