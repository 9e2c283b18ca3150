/*
 * Maps positions in a list that mixes original items with inserted ads. insertAds shifts each
 * batch of ad positions by an offset left by the previous batch and keeps only those below the
 * size given to setCurrentAdapterSize. It stores the kept ads with a parallel array of their
 * positions, which the lookup methods binary-search. setCurrentAdapterSize must come before
 * insertAds, since at size 0 no ad passes the bound check.
 */
package com.fenvinor.android.sdk.instream;

import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.InstreamInfoModelImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstreamAdPositionAdjusterImpl {

    /**
     * Offset added to every position of the next batch; after a batch it becomes
     * currentAdapterSize plus the ads taken in that batch.
     */
    private int beforeAdapterSize = 0;
    private int currentAdapterSize = 0;
    /**
     * ads and adPositions are parallel: adPositions[i] is the position of ads.get(i) as of the
     * last insertAds.
     */
    private List<ADVSClickURLInfoModel> ads = new ArrayList<ADVSClickURLInfoModel>();
    private int[] adPositions = new int[0];

    // 本来の要素数に、配置された広告ぶん足された要素数を返します。
    public int getAdjustedCount(int originalCount) {
        // Example: ads at 3 and 6 with originalCount 5 give 5 + 1 = 6, since only the ad at 3 lies
        // below 5.
        return (originalCount == 0) ? 0 :
                (originalCount + getAdjustedAdsCount(ads, originalCount));
    }

    private boolean isAdapterCanIncludeAd(int position, int adapterSize) {
        // Strict bound: an ad whose position equals the size is left out.
        return position < adapterSize;
    }

    // 広告として表示可能な要素数を返します。
    private int getAdjustedAdsCount(List<ADVSClickURLInfoModel> ads, int adapterSize) {

        int adsSize = 0;
        for (ADVSClickURLInfoModel infoModel : ads) {
            final int position = ((InstreamInfoModelImpl) infoModel).position();
            if (isAdapterCanIncludeAd(position, adapterSize)) {
                adsSize++;
            }
        }
        return adsSize;
    }

    // 指定されたポジションを元ポジションに変換した値を返します。
    public int getOriginalPosition(int position) {

        // Arrays.binarySearch needs adPositions in ascending order. For a non-ad row, ~index is
        // the insertion point, the count of ad positions below it: with ads at 3 and 6, row 5
        // gives -2, ~(-2) = 1, 5 - 1 = 4.
        int index = Arrays.binarySearch(adPositions, position);
        return (index < 0) ? position - ~index : -1;
    }

    // 指定されたポジションをインデックスとして広告か否かを返します。
    public boolean isAd(int position) {

        int index = Arrays.binarySearch(adPositions, position);
        return (index >= 0);
    }

    // 指定されたポジションをインデックスとして広告データを返します。
    public ADVSClickURLInfoModel getAdData(int position) {

        int index = Arrays.binarySearch(adPositions, position);
        // The search index doubles as an index into ads because of the parallel order.
        return (index >= 0) ? ads.get(index) : null;
    }


    // 広告データを破棄します。
    public void clearAds() {

        // 広告情報を破棄
        ads.clear();
        adPositions = new int[0];

        // Indexを初期化
        currentAdapterSize = 0;
        // Resetting the offset makes the next batch start again from 0.
        beforeAdapterSize = 0;
    }

    // 広告データをインサートする
    public void insertAds(List<? extends ADVSClickURLInfoModel> newAds) {

        if (newAds == null || newAds.size() < 1) {
            return;
        }

        int newAdCount = 0;
        for (ADVSClickURLInfoModel newAd : newAds) {

            // With a first batch at size 13 that kept 2 ads, the offset is 15, so positions 3 and
            // 6 become 18 and 21.
            newAd = incrementPosition(newAd, beforeAdapterSize);

            final int newAdPosition = ((InstreamInfoModelImpl) newAd).position();

            // アダプタに追加可能か判断
            if (isAdapterCanIncludeAd(newAdPosition, currentAdapterSize)) {

                int exchangedIdx = -1;

                // 同じポジションが存在するか検索
                int index = 0;
                for (ADVSClickURLInfoModel ad : ads) {
                    final int position = ((InstreamInfoModelImpl) ad).position();

                    // 同じポジションが存在する場合
                    if (newAdPosition == position) {
                        exchangedIdx = index;
                        break;
                    }

                    index++;
                }

                // 同じポジションが存在する場合 -> その広告データは差し替え
                // 存在しない場合 -> 新規の広告データとして追加
                if (-1 < exchangedIdx) {
                    // Replacing in place keeps the parallel order with adPositions intact.
                    ads.set(exchangedIdx, newAd);
                } else {
                    ads.add(newAd);
                }

                newAdCount++;
            }
        }

        // newAdCount includes replaced ads as well as appended ones.
        beforeAdapterSize = currentAdapterSize + newAdCount;

        setAdPositions(ads);
    }

    // 広告データを取得します。
    List<? extends ADVSClickURLInfoModel> getAds() {
        return ads;
    }

    private ADVSClickURLInfoModel incrementPosition(ADVSClickURLInfoModel newAd, int adapterSize) {

        int position = ((InstreamInfoModelImpl) newAd).position();
        // The shifted value is written back through setPosition on the caller's object, which is
        // returned as is.
        position += adapterSize;
        ((InstreamInfoModelImpl) newAd).setPosition(position);

        return newAd;
    }

    private void setAdPositions(List<ADVSClickURLInfoModel> ads) {

        final int[] temps = new int[ads.size()];
        for (int i = 0; i < ads.size(); i++) {
            InstreamInfoModelImpl item = (InstreamInfoModelImpl) ads.get(i);
            temps[i] = item.position();
        }

        adPositions = temps;
    }

    public void setCurrentAdapterSize(int currentAdapterSize) {
        this.currentAdapterSize = currentAdapterSize;
    }
}
