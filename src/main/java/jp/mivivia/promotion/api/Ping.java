/*
 * Describes an HTTPS POST to one message's ping endpoint, building the URI once from the authority
 * and message id.
 */
package jp.mivivia.promotion.api;

import android.net.Uri;

import jp.mivivia.common.net.SimpleHttpPost;

public class Ping extends SimpleHttpPost {

	private static String SCHEME = "https";
    private static String PATH = "api/v1/android/messages/%1$s/ping";
	
    private final Uri uri;

    public Ping(String authority, String pid) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(authority);
        // The id is put into the path unescaped: pid "42" gives api/v1/android/messages/42/ping,
        // so it has to be path-safe text.
        builder.appendEncodedPath(String.format(PATH, pid));
        this.uri = builder.build();
    }
	
	@Override
	public Uri getUri() {
		return uri;
	}

}
