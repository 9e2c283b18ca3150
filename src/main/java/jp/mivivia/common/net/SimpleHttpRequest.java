/*
 * Shared base for the GET and POST helpers. Subclasses supply the target URI, while the base
 * builds an Apache HTTP client with the timeout applied and holds the last status code.
 */
package jp.mivivia.common.net;

import android.net.Uri;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

abstract class SimpleHttpRequest {

	/**
	 * -1 means no response has been received yet; the request subclasses overwrite it after each
	 * execute.
	 */
	int statusCode = -1;
	
	/**
	 * 接続時のタイムアウトを指定する。
	 * @return
	 */
	public int getTimeout() {
		// Milliseconds, applied to both the connect timeout and the socket read timeout, so 10000
		// gives 10 seconds for each; subclasses may override it.
		return 10000;
	}
	
	@SuppressWarnings("unused")
	public int getStatusCode() {
		if(statusCode == -1) {
			// Reading the code before any request has returned a response is treated as misuse.
			throw new IllegalStateException("Not connected.");
		}
		return statusCode;
	}
	
	abstract public Uri getUri();
	
	DefaultHttpClient getHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		// タイムアウト設定
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, getTimeout());
		HttpConnectionParams.setSoTimeout(httpParams, getTimeout());
		
		return httpClient;
	}
	
}
