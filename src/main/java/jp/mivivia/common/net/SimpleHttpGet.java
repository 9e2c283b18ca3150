/*
 * Performs one HTTP GET on the URI a subclass supplies and returns the response body as a string,
 * treating any status of 300 or above as an error.
 */
package jp.mivivia.common.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class SimpleHttpGet extends SimpleHttpRequest {
	
	public String get() throws IOException, HttpException {
		
		// A new client is built on every call and shut down in the finally block, so no connection
		// is reused between calls.
		DefaultHttpClient httpClient = getHttpClient();
		HttpGet get = new HttpGet(getUri().toString());

		try {
			HttpResponse response = httpClient.execute(get);
			
			// ステータスコードの確認
			statusCode = response.getStatusLine().getStatusCode();
			if(statusCode >= 300) {
				// 300以上のステータスコードは例外扱い
				throw new HttpException(getUri(), statusCode);
			}
			
			return EntityUtils.toString(response.getEntity());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

}
