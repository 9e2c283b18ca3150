/*
 * Checks that AdcDetailActivity, built from an AdcAdData extra, shows the name, price and point
 * texts, hides the category and the up arrow, opens the ad's link on install and finishes on
 * close. It also checks that a recreated activity shows the same data, and that an activity
 * started without the extra finishes during setup.
 */
package net.talterel.sdk.activity;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdcDetailActivityTest {

    @Test
    public void testShowsAdAndInstallOpensLink() {
        Application app = RuntimeEnvironment.getApplication();
        AdcController.init(app);
        // With these values the test expects the price 100 to show as 100円 and the point 5f as
        // 5.0ポイント.
        AdcAdData data = new AdcAdData("https://store.example/recipes", "http://icon.example/recipes.png", "Recipe Box",
                "Store", "", 100, 200, 5f, "Open once", "Recipes.", "Version 2");
        Intent intent = new Intent(app, AdcDetailActivity.class).putExtra("INTENT_PARAM\uff3fADC_DETAIL", data);
        AdcDetailActivity activity = Robolectric.buildActivity(AdcDetailActivity.class, intent).setup().get();

        assertThat(((TextView) activity.findViewById(R.id.talterel_detail_view_appName)).getText().toString(), is("Recipe Box"));
        assertThat(((TextView) activity.findViewById(R.id.talterel_detail_view_price)).getText().toString(), is("100円"));
        assertThat(((TextView) activity.findViewById(R.id.talterel_detail_view_point)).getText().toString(), is("5.0ポイント"));
        assertThat(activity.findViewById(R.id.talterel_detail_view_category).getVisibility(), is(View.GONE));
        // The arrows start in the down state: the down arrow is visible and the up arrow is gone.
        assertThat(activity.findViewById(R.id.talterel_detail_view_arrow_down).getVisibility(), is(View.VISIBLE));
        assertThat(activity.findViewById(R.id.talterel_detail_view_arrow_up).getVisibility(), is(View.GONE));

        activity.findViewById(R.id.talterel_detail_view_install_button).performClick();
        // Install must open the first constructor argument's link, which is recorded on the
        // Application's shadow.
        assertThat(Shadows.shadowOf(app).getNextStartedActivity().getDataString(), is("https://store.example/recipes"));
        activity.findViewById(R.id.talterel_detail_view_close_button).performClick();
        assertThat(activity.isFinishing(), is(true));

        // recreate() rebuilds the activity as a configuration change would, so the data must
        // survive into the new instance.
        AdcDetailActivity rotated = Robolectric.buildActivity(AdcDetailActivity.class, intent).setup().recreate().get();
        assertThat(((TextView) rotated.findViewById(R.id.talterel_detail_view_appName)).getText().toString(), is("Recipe Box"));
    }

    @Test
    public void testFinishesWithoutData() {
        // The intent has no extra, so the activity must already be finishing once setup returns,
        // instead of showing empty fields.
        AdcDetailActivity activity = Robolectric.buildActivity(AdcDetailActivity.class).setup().get();
        assertThat(activity.isFinishing(), is(true));
    }
}
