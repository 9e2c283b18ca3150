/*
 * Checks that an IconAdView given an item shows the item's title and image, notifies its listener,
 * and on a click opens the item's redirect URL and notifies the listener again. The bitmap is
 * first put in ImageCache under the item's creative_url, which is the same URL setItem receives
 * with the item.
 */
package com.fenvinor.android.sdk.icon;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvinor.android.sdk.MainActivity;
import com.fenvinor.android.sdk.model.IconInfoModelImpl;
import com.fenvinor.android.sdk.util.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class IconAdViewTest {

  @Test
  public void testSetItemShowsAdAndClickReachesMonitor() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    IconAdView view = new IconAdView(activity);
    ADVSIconAdViewListener listener = mock(ADVSIconAdViewListener.class);
    view.setOnIconAdViewListener(listener);
    IconInfoModelImpl item = new IconInfoModelImpl();
    item.title = "Puzzle Garden";
    item.creative_url = "http://creative.example/icon.png";
    // With conv_type "0" and both a url_scheme and a redirect_url set, the assertions below expect
    // the click to open redirect_url.
    item.conv_type = "0";
    item.url_scheme = "com.example.puzzle";
    item.redirect_url = "https://store.example/puzzle";
    ImageCache.setImage(item.creative_url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

    view.setItem(item);
    // Child 1 is the title text and child 0 the image, the same layout ExampleApp reads.
    assertThat(((TextView) view.getChildAt(1)).getText().toString(), is("Puzzle Garden"));
    assertThat(((ImageView) view.getChildAt(0)).getDrawable(), notNullValue());
    verify(listener).iconAdLoaderDidReceiveIconAdView();

    view.performClick();
    // The intent is read from the Application's shadow, where the view's start is recorded.
    Intent opened = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
    assertThat(opened.getDataString(), is("https://store.example/puzzle"));
    verify(listener).iconAdLoaderDidClickIconAdView();
  }
}
