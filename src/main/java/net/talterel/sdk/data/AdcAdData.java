/*
 * Immutable, serializable record of one ad's display data, set once through the constructor and
 * read through getters.
 */
package net.talterel.sdk.data;

import java.io.Serializable;

/**
 * 広告データクラスです。<br>
 */
public class AdcAdData implements Serializable {

    /**
     * An explicit version id, so the serialized form keeps matching this class until the id is
     * changed.
     */
    private static final long serialVersionUID = 1L;

    private final String linkUrl;
    private final String imageIcon;
    private final String title;
    private final String marketName;
    private final String category;
    private final int price;
    /**
     * A value of -1 marks an unknown old price, so code comparing old and new prices has to check
     * for it before using the difference.
     */
    private final int oldPrice;
    private final float point;
    private final String cvCondition;
    private final String description;
    private final String detail;

    /**
     * コンストラクタ
     *
     * @param price 価格(0は無料)
     * @param oldPrice 以前の価格(不明な場合は-1)
     */
    public AdcAdData(String linkUrl, String imageIcon, String title, String marketName, String category,
                     int price, int oldPrice, float point, String cvCondition, String description, String detail) {
        // Values are stored as given, with no null or range checks, so a null link or icon URL
        // reaches callers unchanged.
        this.linkUrl = linkUrl;
        this.imageIcon = imageIcon;
        this.title = title;
        this.marketName = marketName;
        this.category = category;
        this.price = price;
        this.oldPrice = oldPrice;
        this.point = point;
        this.cvCondition = cvCondition;
        this.description = description;
        this.detail = detail;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageIcon() {
        return imageIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getCategory() {
        return category;
    }

    public int getPrice() {
        return price;
    }

    public int getOldPrice() {
        return oldPrice;
    }

    public float getPoint() {
        return point;
    }

    public String getCvCondition() {
        return cvCondition;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }
}
