/*
 * Callbacks that a wall ad loader fires before it presents the wall, or when loading fails.
 */
package com.fenvinor.android.sdk.wall;

public interface ADVSWallAdLoadListener {

    public void wallAdLoaderWillPresentWallAd();
    public void wallAdLoaderDidFailToLoadAdError(String error);

}
