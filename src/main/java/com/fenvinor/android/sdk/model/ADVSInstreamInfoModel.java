/*
 * Read-only view of one in-stream ad's text, image URLs and position.
 */
package com.fenvinor.android.sdk.model;

public interface ADVSInstreamInfoModel {

    String content();
    String creative_url();
    String icon_creative_url();
    String title();
    int position();
}
