/*
 * Wraps a client ListAdapter so ad rows appear among its rows in one list. The position adjuster
 * decides, for each combined position, whether it is an ad slot with ad data or which original
 * position it stands for, and every ListAdapter call is routed through it. The placer loads ads
 * and renders ad rows; its callbacks are relayed to the client listener, and a finished load
 * refreshes the list so the new ad slots are counted. Changes in the original adapter are
 * forwarded too.
 */
package com.fenvinor.android.sdk.instream;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.ADVSInstreamInfoModel;

import java.util.List;

/**
 * Default {@link ADVSInstreamAdAdapter} implementation
 *
 * @param <T> オリジナルListAdapter
 */
public class InstreamAdAdapterImpl<T extends ListAdapter> extends BaseAdapter implements ADVSInstreamAdAdapter<T> {
    // インストリーム広告配置処理クラス
    private final ADVSInstreamAdPlacer adPlacer;
    // インストリーム広告と外部の実adapterを結ぶ位置情報クラス
    private final InstreamAdPositionAdjusterImpl adjuster;
    // 実adapter
    private final T originalAdapter;
    // リスナ
    private ADVSInstreamAdLoadListener clientAdListener;

    /**
     * コンストラクタ
     *
     * @param context フラグメントではなくアクティビティを与える!
     * @param originalAdapter 外部の実adapter
     * @param deliveryProgramName 広告掲出エリアの管理用名称
     * @param maxAdsPerRequest 一度に取得する広告数
     * @param fixedItemPositions 一度に取得した広告セット配の挿入位置の一覧
     */
    public InstreamAdAdapterImpl(Context context, T originalAdapter, String deliveryProgramName, int maxAdsPerRequest,
                                 List<Integer> fixedItemPositions) {
        // The same adjuster instance is handed to the placer, so both work from one position
        // mapping.
        adjuster = new InstreamAdPositionAdjusterImpl();
        adPlacer = new InstreamAdPlacerImpl(context, adjuster, deliveryProgramName, maxAdsPerRequest, fixedItemPositions);
        this.originalAdapter = originalAdapter;

        // Forwarding keeps the wrapping list in step when the client changes its own data.
        originalAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }

        });

        adPlacer.setAdListener(new ADVSInstreamAdPlacerListener() {
            @Override
            public void onAdsLoaded(List<? extends ADVSInstreamInfoModel> list) {
                // Recount and redraw first, so rows for the newly loaded ads show up before the
                // client is told loading finished.
                notifyDataSetChanged();
                if (clientAdListener != null) {
                    clientAdListener.instreamAdLoaderDidFinishLoadingAds();
                }
            }

            @Override
            public void onAdMainImageLoaded(String imageUrl) {
                if (clientAdListener != null) {
                    clientAdListener.instreamAdLoaderDidFinishLoadingMainImage(imageUrl);
                }
            }

            @Override
            public void onAdIconImageLoaded(String imageUrl) {
                if (clientAdListener != null) {
                    clientAdListener.instreamAdLoaderDidFinishLoadingIconImage(imageUrl);
                }
            }

            @Override
            public void onAdsLoadedFail(String errorString) {
                if (clientAdListener != null) {
                    clientAdListener.instreamAdLoaderDidFailToLoadAdError(errorString);
                }
            }

            @Override
            public void onAdImageLoadedFail(String imageUrl, String errorString) {
                // Only the error text is relayed; the image URL is dropped.
                if (clientAdListener != null) {
                    clientAdListener.instreamAdLoaderDidFailToLoadImageError(errorString);
                }
            }

            @Override
            public void onAdClicked(String redirectUrl) {
                if (clientAdListener != null) {
                    clientAdListener.instreamAdLoaderDidClick(redirectUrl);
                }
            }

        });
    }

    @Override
    public void loadAd() {
        if (clientAdListener != null) {
            clientAdListener.instreamAdLoaderDidStartLoadingAd();
        }
        adPlacer.loadAd();
        // Records the count as returned by getCount, which has already passed through the
        // adjuster, right after the request is started.
        adjuster.setCurrentAdapterSize(getCount());
    }

    @Override
    public void setAdListener(ADVSInstreamAdLoadListener listener) {
        clientAdListener = listener;
    }

    @Override
    public int getCount() {
        return adjuster.getAdjustedCount(originalAdapter.getCount());
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is reserved for ad rows and each original type is shifted up by one; e.g. an
        // adapter with types 0 and 1 yields 3 types, its type 1 becoming 2.
        return originalAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return adjuster.isAd(position) ? 0 : originalAdapter.getItemViewType(adjuster.getOriginalPosition(position)) + 1;
    }

    @Override
    public Object getItem(int position) {
        Object ad = adjuster.getAdData(position);
        // Ad rows return their ad data; other rows map back to the original item.
        return (ad == null) ? originalAdapter.getItem(adjuster.getOriginalPosition(position)) : ad;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the combined positions, not the original adapter's ids.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Ad rows are always enabled, so the original adapter's areAllItemsEnabled answer still
        // holds for the combined list.
        return adjuster.isAd(position) || originalAdapter.isEnabled(adjuster.getOriginalPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return originalAdapter.areAllItemsEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ADVSClickURLInfoModel info = adjuster.getAdData(position);
        // Rows with ad data are rendered by the placer; the rest go to the original adapter at
        // their mapped position, with convertView passed through unchanged.
        return (info == null) ? originalAdapter.getView(adjuster.getOriginalPosition(position), convertView, parent) : adPlacer.placeAd((ADVSInstreamInfoModel) info, convertView, parent);
    }
}
