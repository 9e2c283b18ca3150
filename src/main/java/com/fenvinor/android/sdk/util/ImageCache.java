/*
 * Keeps bitmaps in one process-wide map keyed by URL, with synchronized access from any thread.
 * Nothing removes entries, and storing a second bitmap under the same URL replaces the first.
 */
package com.fenvinor.android.sdk.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK内で読み込んだ画像をメモリに保持するキャッシュ
 */
public class ImageCache {
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static synchronized Bitmap getImage(String url) {
		return cache.get(url);
	}

	public static synchronized void setImage(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
