/*
 * Describes an HTTPS GET of the applications JSON for one package. The constructor builds the full
 * URI once, with the package as a query parameter, and getUri hands that URI to the SimpleHttpGet
 * base.
 */
package jp.mivivia.promotion.api;

import android.net.Uri;

import jp.mivivia.common.net.SimpleHttpGet;

public class Applications extends SimpleHttpGet {

    private final Uri uri;
    private static final String SCHEME = "https";
    private static final String PATH = "api/v1/android/applications.json";
    private static final String PARAM_PACKAGE = "package";

    public Applications(String authority, String packageName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(authority);
        builder.appendEncodedPath(PATH);
        // The package name is percent-encoded as a query value.
        builder.appendQueryParameter(PARAM_PACKAGE, packageName);
        this.uri = builder.build();
    }

    @Override
    public Uri getUri() {
        return uri;
    }

}
