/*
 * Inflates ad item views and fills them from an ad model. createView inflates the layout and
 * stores an AdViewHolder in the view's tag. bindAdData reads that holder back, sets text and web
 * content through it, and starts separate loads for the main image and the advertiser icon. Each
 * load shows its progress bar while running and hides it on success or failure. It then forwards
 * the result to the listener set through setAdListener, if any.
 */
package com.fenvinor.android.sdk.instream;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvinor.android.sdk.R;
import com.fenvinor.android.sdk.model.ADVSInstreamInfoModel;
import com.fenvinor.android.sdk.model.InstreamInfoModelImpl;

public class InstreamAdViewBinderImpl implements ADVSInstreamAdViewBinder {

	private final Context context;
    /**
     * Read when a load callback fires, not when the load starts, so the listener current at that
     * moment is the one notified.
     */
    private ADVSInstreamAdPlacerListener internalAdListener;

	public InstreamAdViewBinderImpl(final Context context) {
		this.context = context;
	}

	public View createView(final ViewGroup parent, final int layoutId) {

        // attachToRoot is false: the parent only supplies layout params and the caller adds the
        // view.
        final View view = LayoutInflater.from(context).inflate(layoutId, parent, false);

        final AdViewHolder holder = new AdViewHolder(view);
        // bindAdData casts this tag back, so only views made by createView can be bound.
        view.setTag(holder);
		return view;
	}

	@Override
	public void bindAdData(final View view, final ADVSInstreamInfoModel adData) {

		// Only InstreamInfoModelImpl is accepted; any other ADVSInstreamInfoModel type throws
		// ClassCastException here.
		final InstreamInfoModelImpl instreamInfoModel = (InstreamInfoModelImpl) adData;
        final AdViewHolder holder = (AdViewHolder) view.getTag();
        holder.setData(instreamInfoModel);

        loadAdImage(instreamInfoModel, holder.adImage, holder.adIndicator);

        loadAdIconImage(instreamInfoModel, holder.advertiserLogo, holder.advertiserLogoIndicator);
	}

    protected void loadAdImage(final ADVSInstreamInfoModel adData, final ImageView imageView, final ProgressBar progress) {

        final String creativeUrl = adData.creative_url();
        // With an empty or null creative URL nothing happens: the progress bar keeps its
        // visibility and no callback is made.
        if (!TextUtils.isEmpty(creativeUrl)) {

            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }

            // A new loader per call, whose listener captures this row's progress bar, so each load
            // hides its own indicator.
            final ImageLoader loader = new ImageLoader();
            loader.setListener(new ADVSInstreamAdImageLoaderListener() {
                @Override
                public void onAdImageLoadedFail(final String url, final String message) {

                    if (internalAdListener != null) {
                        internalAdListener.onAdImageLoadedFail(url, message);
                    }

                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdImageLoaded(final String url) {

                    if (internalAdListener != null) {
                        // Success reports onAdMainImageLoaded here and onAdIconImageLoaded on the
                        // icon path, while both paths report failure through the same
                        // onAdImageLoadedFail.
                        internalAdListener.onAdMainImageLoaded(url);
                    }

                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }
            });
            loader.load(imageView, creativeUrl);
        }
    }

    /**
     * Same flow as loadAdImage, but for icon_creative_url, the advertiser logo and its indicator.
     */
    protected void loadAdIconImage(final ADVSInstreamInfoModel adData, final ImageView imageView, final ProgressBar progress) {

        final String iconCreativeUrl = adData.icon_creative_url();
        if (!TextUtils.isEmpty(iconCreativeUrl)) {

            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }

            final ImageLoader loader = new ImageLoader();
            loader.setListener(new ADVSInstreamAdImageLoaderListener() {
                @Override
                public void onAdImageLoadedFail(final String url, final String message) {

                    if (internalAdListener != null) {
                        internalAdListener.onAdImageLoadedFail(url, message);
                    }

                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdImageLoaded(final String url) {

                    if (internalAdListener != null) {
                        internalAdListener.onAdIconImageLoaded(url);
                    }

                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }
            });
            loader.load(imageView, iconCreativeUrl);
        }
    }

    /**
     * Views are looked up once per inflated view; findViewById returns null for ids the layout
     * lacks, so a layout may hold any subset of them.
     */
    static class AdViewHolder {

        public final ImageView advertiserLogo;
        private final TextView advertiserName;
        public final ProgressBar advertiserLogoIndicator;

        private final TextView adText;
        public final ImageView adImage;
        public final ProgressBar adIndicator;
        private final AdWebView adWebView;

        void setData(final InstreamInfoModelImpl data) {

            // Each view is filled only if the layout contains it.
            if (advertiserName != null) {
                advertiserName.setText(data.title());
            }

            if (adText != null) {
                adText.setText(data.content());
            }

            if (adWebView != null) {
                // Width and height are cast to int before sizing the web view.
                adWebView.setSize((int) data.width(), (int) data.height());
                adWebView.loadData(data.html(), "text/html; charset=utf-8", "UTF-8", adIndicator);
                // Requests a redraw once the new content is handed to the web view.
                adWebView.invalidate();
            }
        }

        AdViewHolder(final View rootView) {
            advertiserName = (TextView) rootView.findViewById(R.id.appdavis_instream_advertiser_name);
            advertiserLogo = (ImageView) rootView.findViewById(R.id.appdavis_instream_advertiser_icon);
            advertiserLogoIndicator = (ProgressBar) rootView.findViewById(R.id.appdavis_instream_advertiser_icon_indicator);
            adText = (TextView) rootView.findViewById(R.id.appdavis_instream_ad_text);
            adImage = (ImageView) rootView.findViewById(R.id.appdavis_instream_ad_image);
            adIndicator = (ProgressBar) rootView.findViewById(R.id.appdavis_instream_ad_indicator);
            adWebView = (AdWebView) rootView.findViewById(R.id.appdavis_instream_ad_webview);
        }
    }

    /**
     * May be null; every callback checks for it before calling.
     */
    public void setAdListener(final ADVSInstreamAdPlacerListener listener) {
        internalAdListener = listener;
    }
}
