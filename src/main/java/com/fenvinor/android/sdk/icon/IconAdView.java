/*
 * Shows one icon ad as a vertical column of an image above a single-line title. Sizes come from
 * the icon ad settings of the app configuration, scaled by a device zoom dimension, and layout
 * attributes can override the image, padding and outer sizes. After construction, setItem binds an
 * ad: it sets the title, optionally shrinks its font to fit, and starts an image load whose
 * outcome goes to the listener. A tap records the click with the install monitor and notifies the
 * listener, but only once an item is bound. Listener callbacks that fire while no listener is set
 * are dropped.
 */
package com.fenvinor.android.sdk.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.R;
import com.fenvinor.android.sdk.instream.ADVSInstreamAdImageLoaderListener;
import com.fenvinor.android.sdk.instream.ImageLoader;
import com.fenvinor.android.sdk.model.AppConfInfoModel.IconAdConf;
import com.fenvinor.android.sdk.model.IconInfoModelImpl;
import com.fenvinor.android.sdk.util.AppInstallationMonitor;

// アイコン広告1件を表示するView
public class IconAdView extends LinearLayout {

    private final ImageView imageView;
    private final TextView titleView;
    /**
     * Fetched once when the view is created and used for all later styling and font-fit decisions.
     */
    private final IconAdConf conf = AppDavis.getAppConfInfo().getIconAdConf();
    /**
     * Fixed outer size in pixels, imposed on every measure pass by onMeasure.
     */
    private final int contentWidth;
    private final int contentHeight;
    private IconInfoModelImpl item;
    private ADVSIconAdViewListener listener;

    public IconAdView(Context context) {
        this(context, null);
    }

    /**
     * レイアウトの属性(R.styleable.IconAdView)はappconfの値より優先する
     */
    public IconAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // appconfの値は端末の倍率で拡大する
        float zoom = getResources().getDimension(R.dimen.appdavis_icon_device_zoom);
        // Each dimension comes from the layout attribute when given, otherwise from the conf value
        // times zoom. For example, with no imageWidth attribute, a conf image width of 60 and zoom
        // 2.0 give 120 px. The int casts truncate, so 60.5 px becomes 60.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconAdView);
        int imageWidth = (int) a.getDimension(R.styleable.IconAdView_imageWidth, (float) conf.getImgWidth() * zoom);
        int imageHeight = (int) a.getDimension(R.styleable.IconAdView_imageHeight, (float) conf.getImgHeight() * zoom);
        int titlePadding = (int) a.getDimension(R.styleable.IconAdView_titlePadding, (float) conf.getTextPadding() * zoom);
        contentWidth = (int) a.getDimension(R.styleable.IconAdView_contentWidth, (float) conf.getWidth() * zoom);
        contentHeight = (int) a.getDimension(R.styleable.IconAdView_contentHeight, (float) conf.getHeight() * zoom);
        // Recycled only after every attribute is read, because the TypedArray must not be used
        // after this call.
        a.recycle();

        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(imageWidth, imageHeight));

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(titlePadding, 0, titlePadding, 0);
        // Unlike the image and outer sizes, the font size, colors and title box size come only
        // from conf, so layout attributes cannot override them.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) conf.getTextFontSize() * zoom);
        titleView.setTextColor(argb(conf.getTextAlpha(), conf.getTextColor()));
        titleView.setBackgroundColor(argb(conf.getTextBgAlpha(), conf.getTextBgColor()));
        // A hidden title is GONE, so it takes no space and the image sits alone in the column.
        titleView.setVisibility(conf.isTextVisible() ? View.VISIBLE : View.GONE);
        addView(titleView, new LayoutParams((int) (conf.getTextWidth() * zoom), (int) (conf.getTextHeight() * zoom)));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setItem do nothing. Once an item is bound, the click is recorded
                // with the install monitor before the listener is told.
                if (item != null) {
                    AppInstallationMonitor.getInstance().addMonitorAppClickInfo(getContext(), item);
                    if (listener != null) {
                        listener.iconAdLoaderDidClickIconAdView();
                    }
                }
            }
        });
    }

    /**
     * 広告を表示する
     */
    public void setItem(IconInfoModelImpl item) {
        this.item = item;
        titleView.setText(item.title());
        if (conf.isTextFontAdjustWidth()) {
            // 文字列が幅に収まるまでフォントを縮める
            Paint paint = titleView.getPaint();
            // The width to fit is the title's layout width minus its left and right padding; 200
            // px with 10 px on each side leaves 180 px. The loop lowers the pixel size by 1 per
            // pass until the text measures within that width or the size reaches 1. Nothing here
            // restores the size, so a later, shorter title keeps the reduced font.
            int width = titleView.getLayoutParams().width - titleView.getPaddingLeft() - titleView.getPaddingRight();
            while (paint.getTextSize() > 1 && paint.measureText(item.title()) > width) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize() - 1);
            }
        }

        // Each setItem call makes a new loader for the same image view. The listener field is read
        // when a callback fires, not when the load starts.
        ImageLoader loader = new ImageLoader();
        loader.setListener(new ADVSInstreamAdImageLoaderListener() {
            @Override
            public void onAdImageLoaded(String imageUrl) {
                if (listener != null) {
                    listener.iconAdLoaderDidReceiveIconAdView();
                }
            }

            @Override
            public void onAdImageLoadedFail(String imageUrl, String reason) {
                if (listener != null) {
                    listener.iconAdLoaderDidFailedToReceiveIconViewError(reason);
                }
            }
        });
        loader.load(imageView, item.creative_url());
    }

    public void setOnIconAdViewListener(ADVSIconAdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always requests exactly contentWidth by contentHeight, so
        // the parent cannot stretch or shrink this view.
        super.onMeasure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Builds a color from a 0 to 1 alpha fraction and the RGB channels of rgb, discarding any
     * alpha already in rgb. For example, alpha 0.5 gives (int)127.5 = 127, and alpha 1.0 gives
     * 255.
     */
    private static int argb(double alpha, int rgb) {
        return Color.argb((int) (alpha * 255), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }
}
