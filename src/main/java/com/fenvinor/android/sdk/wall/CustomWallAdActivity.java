/*
 * A WallAdActivity subclass whose three lifecycle hooks only call the base versions; the tests use
 * it as a custom wall screen.
 */
package com.fenvinor.android.sdk.wall;

class CustomWallAdActivity extends WallAdActivity {

    protected void didPresentWallAd(){
        super.didPresentWallAd();
    }

    protected void willDismissWallAd(){
        super.willDismissWallAd();
    }

    protected void didDismissWallAd(){
        super.didDismissWallAd();
    }
}
