/*
 * Starts a wall ad screen, either the default one or a chosen WallAdActivity subclass, and reports
 * to a listener.
 */
package com.fenvinor.android.sdk.wall;

public interface ADVSWallAdLoader {

    public void show();

    public void show(Class<? extends WallAdActivity> activityClass);

    public void setOnWallAdLoadListener(ADVSWallAdLoadListener listener);
}
