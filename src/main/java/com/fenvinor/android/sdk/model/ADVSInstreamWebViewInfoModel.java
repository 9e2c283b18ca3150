/*
 * Read-only view of an HTML in-stream ad with its size and position.
 */
package com.fenvinor.android.sdk.model;

public interface ADVSInstreamWebViewInfoModel {

    String html();
    float width();
    float height();
    int position();
}
