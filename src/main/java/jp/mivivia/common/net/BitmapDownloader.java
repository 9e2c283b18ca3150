/*
 * Downloads an image from a URL and decodes it into a Bitmap in one blocking call on the caller's
 * thread.
 */
package jp.mivivia.common.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapDownloader {
	
	/**
	 * URLからBitmapを取得する。
	 * AndroidManifest.xmlで、<br />
	 * 	＜user-permission android:name="android.permission.INTERNET"＞<br />
	 * を設定する必要あり。
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static Bitmap getBitmap(String url) throws IOException {
		// A malformed address makes the URL constructor throw MalformedURLException, which is a
		// kind of IOException.
		URL imageURL = new URL(url);
		InputStream is = null;
		try {
			is = imageURL.openStream();
			// decodeStream returns null when the bytes are not an image; the finally block closes
			// the stream either way.
			return BitmapFactory.decodeStream(is);
			
		} finally {
			if(is != null) {
				is.close();
			}
		}
	}

}
