/*
 * Sends the SDK's requests as GETs. Each public method gets its URL from UrlBuilder and passes it
 * to requestHttpGet, which turns a null response or a non-200 status into HttpRequestException.
 * The ad, app imp and app conf methods return the body text. The imp, click and conv methods
 * discard it and report only failure.
 */
package com.fenvinor.android.sdk.http;

import android.content.Context;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.util.CustomLogger;
import com.fenvinor.android.sdk.util.UrlBuilder;

import java.util.List;

import org.apache.http.HttpStatus;

public class HttpRequest extends BaseHttpRequest {

    /**
     * The timeout comes from the app configuration when one is loaded, multiplied by 1000, so 15
     * becomes 15000 ms. Without it, the 10 second default in BaseHttpRequest stays.
     */
    public HttpRequest() {
    	if(AppDavis.getAppConfInfo() != null) {
    		super.setTimeout((int)(AppDavis.getAppConfInfo().getHttpTimeout() * 1000));
    	}
    }

    public String adWallRequest(final Context context) throws HttpRequestException {
        String url = UrlBuilder.adWallUrl(context);
        return requestHttpGet(context, url);
    }

    public String adIconRequest(final Context context, int num, int sequence) throws HttpRequestException {
        String url = UrlBuilder.adIconUrl(context, num, sequence);
        return requestHttpGet(context, url);
    }
    
    public String adInstreamRequest(final Context context, final String adSpotId, final int adCount, final List<Integer> positions, final int sequence) throws HttpRequestException {
    	String url = UrlBuilder.adInstreamUrl(context, adSpotId, adCount, positions, sequence);
    	return requestHttpGet(context, url);
    }
    
    public String appImpRequest(final Context context) throws HttpRequestException {
        String url = UrlBuilder.appImpUrl(context);
        return requestHttpGet(context, url);
    }

    /**
     * Returns nothing, but still throws when the request fails or the status is not 200.
     */
    public void impRequest(final Context context, ADVSClickURLInfoModel adData) throws HttpRequestException {
        String url = UrlBuilder.impUrl(context, adData);
        requestHttpGet(context, url);
    }

    public void clickRequest(final Context context, ADVSClickURLInfoModel adData) throws HttpRequestException {
        String url = UrlBuilder.clickUrl(context, adData);
        requestHttpGet(context, url);
    }

    public void convRequest(final Context context, ADVSClickURLInfoModel adData) throws HttpRequestException {
        String url = UrlBuilder.convUrl(context, adData);
        requestHttpGet(context, url);
    }

    public String appconfRequest(final Context context) throws HttpRequestException {
        String url = UrlBuilder.appconfUrl(context);
        return requestHttpGet(context, url);
    }
    
    private String requestHttpGet(final Context context, final String requestUrl) throws HttpRequestException {
    	CustomLogger.d("requestUrl=" + requestUrl);
        // No parameter list or cookie is passed; the whole query lives in requestUrl.
        HttpResponseItem response = super.execute(new HttpRequestItem(context, requestUrl, null, null));
        if (response == null) {
        	throw new HttpRequestException("Null Response");
        }

        // Checked here as well as in toString, so that a non-200 reply surfaces as an exception
        // carrying the code, such as HTTP Status Code is 404, instead of an empty body.
        int statusCode = response.httpResponse.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK) {
        	throw new HttpRequestException("HTTP Status Code is " + statusCode);
        }

        return response.toString();
    }
}
