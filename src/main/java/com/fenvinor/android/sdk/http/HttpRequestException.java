/*
 * Checked exception for failed HTTP requests, carrying only a message.
 */
package com.fenvinor.android.sdk.http;

public class HttpRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpRequestException(String message) {
		super(message);
	}
}
