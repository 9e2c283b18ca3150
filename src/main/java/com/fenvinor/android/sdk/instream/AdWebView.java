/*
 * A WebView that shows ad markup. It stays invisible while a page loads; when loading ends it
 * applies a zoom taken from a dimension resource through injected JavaScript, hides any progress
 * bar it was handed and shows itself. Sizes given to setSize are scaled by display density and by
 * the same zoom, so the view's box matches the zoomed content.
 */
package com.fenvinor.android.sdk.instream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenvinor.android.sdk.R;

/**
 * WebView wrapper class.
 *
 * 広告コードの読み込みに利用されるクラスです
 *
 */
class AdWebView extends WebView {

    private ProgressBar progress;

    /**
     * Each finished load sets document.body.style.zoom to the dimension value; this needs
     * JavaScript, which the constructor enables.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            float zoomRate = getResources().getDimension(R.dimen.appdavis_instream_web_js_document_body_style_zoom);

            view.loadUrl("javascript:document.body.style.zoom = " + String.valueOf(zoomRate) + ";");


            // progress stays null until the four-argument loadData has run; the bar is kept
            // afterwards, so later loads through either overload hide it again.
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }

            setVisibility(View.VISIBLE);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(webViewClient);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // 読み込み完了まで非表示にする
        setVisibility(View.INVISIBLE);
        super.loadData(data, mimeType, encoding);
    }

    /**
     *
     * @param data html string
     * @param mimeType mime type(text/html)
     * @param encoding encoding(UTF-8)
     * @param pb progress
     */
    public void loadData(String data, String mimeType, String encoding, ProgressBar pb) {
        progress = pb;
        progress.setVisibility(View.VISIBLE);
        loadData(data, mimeType, encoding);
    }

    /**
     * WebViewサイズ指定
     *
     * @param width
     * @param height
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();

        // A width of zero or less keeps the current layout width; height is always replaced.
        if (width > 0) {
            params.width = convertMdpiToDeviceDpi(width);
        }
        params.height = convertMdpiToDeviceDpi(height);

        setLayoutParams(params);
    }

    private int convertMdpiToDeviceDpi(int dpi) {
        float mdpi_scale = getResources().getDisplayMetrics().density;

        float zoomRate = getResources().getDimension(R.dimen.appdavis_instream_web_js_document_body_style_zoom);

        // Density scaling is rounded by adding 0.5 before the zoom multiply; e.g. 100 with density
        // 2.0 and a zoom of 1.5 gives 200.5 × 1.5 = 300.75, truncated to 300.
        return (int) (((dpi * mdpi_scale + 0.5f) * zoomRate));
    }

}
