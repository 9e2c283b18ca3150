/*
 * Sends an HTTP POST to the URI a subclass supplies and returns the response text. Parameters
 * collected through addParameter are sent as a UTF-8 form body, so they must be added before post
 * is called. Any status of 300 or above raises HttpException, and the per-call client is shut down
 * once the body has been read or the error thrown.
 */
package jp.mivivia.common.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class SimpleHttpPost extends SimpleHttpRequest {

    /**
     * Keyed by name, so adding a name twice keeps only the last value; HashMap gives no fixed
     * order for the encoded fields.
     */
    private final Map<String, String> parameters = new HashMap<String, String>();

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * Builds a fresh list from the current map on each call, so every post sends whatever
     * parameters are present at that moment.
     */
    protected List<NameValuePair> getNameValuePairs() {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        for (String name : parameters.keySet()) {
            nameValuePairList.add(new BasicNameValuePair(name, parameters.get(name)));
        }
        return nameValuePairList;
    }

    public String post() throws IOException, HttpException {
        // Stays empty when the response carries no entity, so a body-less reply yields "" rather
        // than null.
        String response = "";
		DefaultHttpClient httpClient = getHttpClient();
        HttpPost post = new HttpPost(getUri().toString());
		List<NameValuePair> pairs = getNameValuePairs();
        // With no parameters, no entity is set and the request goes out without a body.
        if (pairs.size() > 0) {
            post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
        }

        try {
            HttpResponse res = httpClient.execute(post);

            // ステータスコードの確認
            statusCode = res.getStatusLine().getStatusCode();
            if(statusCode >= 300) {
            	// 300以上のステータスコードは例外扱い
            	throw new HttpException(getUri(), statusCode);
            }
            HttpEntity entity = res.getEntity();
            if (entity != null) {
                response = EntityUtils.toString(entity);
            }
            return response;
        } finally {
            // The client is created per call and shut down here, after the body string has been
            // read.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
