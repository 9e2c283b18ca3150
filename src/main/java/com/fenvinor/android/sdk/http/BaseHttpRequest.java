/*
 * Sends one HTTP GET per execute call through Apache HttpClient and wraps the outcome. The caller
 * packs context, URL and optional cookie into an HttpRequestItem. execute applies the shared
 * timeout and returns an HttpResponseItem, or null on an I/O error. The body is read later by
 * HttpResponseItem.toString, which gives text only for status 200. setTimeout must run before
 * execute to affect it.
 */
package com.fenvinor.android.sdk.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class BaseHttpRequest {
	/**
	 * Milliseconds, used for both the connect and the read timeout; the default 10 * 1000 is 10
	 * seconds.
	 */
	private int timeout = 10 * 1000;

	public void setTimeout(final int timeout){
		this.timeout = timeout;
	}
	
	public HttpResponseItem execute(final HttpRequestItem requestItem) {
        HttpResponse httpResponse = null;
        final HttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        // The user agent is set only when non-empty. HttpRequestItem's constructor never assigns
        // it, so it stays empty unless a caller sets the field.
        if (requestItem.userAgent.length() > 0) {
            httpParams.setParameter(CoreProtocolPNames.USER_AGENT,
                    requestItem.userAgent);
        }

        try {
            final HttpGet httpGet = new HttpGet(requestItem.requestUrl);
            if (requestItem.cookie.length() > 0) {
                httpGet.addHeader("Cookie", requestItem.cookie);
            }
            httpGet.setParams(httpParams);
            // A new client is created for every request, so nothing held by the client carries
            // over between calls.
            final HttpClient httpClient = new DefaultHttpClient();
            httpResponse = httpClient.execute(httpGet);
            return new HttpResponseItem(requestItem.context,
                    requestItem.requestUrl, httpResponse);

        } catch (final ConnectTimeoutException e) {
            // All caught types are IOException subclasses. Each is only printed, and execute falls
            // through to return null, which callers must check.
            e.printStackTrace();
        } catch (final SocketTimeoutException e) {
            e.printStackTrace();
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

		return null;
	}

	class HttpRequestItem {
		public Context context = null;
		public String requestUrl = "";
		public List<NameValuePair> nameValues = null;
		public String cookie = "";
		public String userAgent = "";

		public HttpRequestItem(final Context context, final String requestUrl,
				final List<NameValuePair> nameValues, final String cookie) {
			this.context = context;
			this.requestUrl = requestUrl;
			this.nameValues = nameValues;
			// A null or empty cookie keeps the empty default, so execute's length check never sees
			// null.
			if ((cookie != null) && (cookie.length() > 0)) {
				this.cookie = cookie;
			}
		}
	}

	class HttpResponseItem {
		public Context context = null;
		public String requestUrl = "";
		public HttpResponse httpResponse = null;

		public HttpResponseItem(final Context context, final String requestUrl,
				final HttpResponse httpResponse) {
			this.context = context;
			this.requestUrl = requestUrl;
			this.httpResponse = httpResponse;
		}

		@Override
		public String toString() {

			if (httpResponse == null) {
				return "";
			}

			final int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return "";
			}

			BufferedReader br = null;
			try {
				// Reads the entity with the platform default charset through an 8192-character
				// buffer.
				br = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()), 0x2000);
				final StringBuilder builder = new StringBuilder();
				String line;
				// readLine drops line endings, so a body of a, newline, b comes back as ab.
				while ((line = br.readLine()) != null) {
					builder.append(line);
				}
				return builder.toString();
			} catch (final IOException e) {
				e.printStackTrace();
				return "";
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
