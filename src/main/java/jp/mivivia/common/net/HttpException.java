/*
 * Checked exception raised by this package's request classes when a response has status 300 or
 * above; it carries the request URI and that code.
 */
package jp.mivivia.common.net;

import android.net.Uri;

public class HttpException extends Exception {
	
	private final Uri uri;
	private final int statusCode;
	
	HttpException(Uri uri, int statusCode) {
		// The message is the URI, a newline, then for example "Status code : 404".
		super(uri.toString() + "\nStatus code : " + statusCode);
		this.uri = uri;
		this.statusCode = statusCode;
	}
	
	@SuppressWarnings("unused")
	public int getStatusCode() {
		return statusCode;
	}

}
