/*
 * Drives one activity through each library in turn, printing what each step yields. It starts
 * MainActivity, initialises AppDavis and uses its app-impression, icon, instream and wall ads,
 * then runs three IgryPromotion launches, a share dialog over two registered apps and one Talterel
 * detail screen. Asynchronous steps are awaited with waitFor, which polls a condition while
 * draining the main looper so callbacks posted to the main thread get to run. Started activities
 * are read from Robolectric's shared queue: getNextStartedActivity removes the intent it returns,
 * while peekNextStartedActivity leaves it in place.
 */
package example;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvinor.android.sdk.AppDavis;
import com.fenvinor.android.sdk.MainActivity;
import com.fenvinor.android.sdk.appimp.ADVSAppImpLoadListener;
import com.fenvinor.android.sdk.appimp.ADVSAppImpLoader;
import com.fenvinor.android.sdk.icon.ADVSIconAdLoader;
import com.fenvinor.android.sdk.icon.IconAdView;
import com.fenvinor.android.sdk.instream.ADVSInstreamAdAdapter;
import com.fenvinor.android.sdk.model.InstreamInfoModelImpl;
import com.taldelix.sec.ShareAppListDialog;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import jp.mivivia.promotion.ApacheHttpTestRunner;
import jp.mivivia.promotion.IgryPromotion;
import net.talterel.sdk.AdcController;
import net.talterel.sdk.activity.AdcDetailActivity;
import net.talterel.sdk.data.AdcAdData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** An app that uses the four libraries once each, run under Robolectric against the stand-ins in stubs/. */
@RunWith(ApacheHttpTestRunner.class)
public class ExampleApp {
    /**
     * Set at the start of run and used as the Context for every library call below.
     */
    private MainActivity activity;

    @Test
    public void run() throws Exception {
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // it is attached to a window before views and dialogs are made from it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("app", "MainActivity started");

        // AppDavis: init, app impression, icon ads, instream ads, wall ad
        AppDavis.init(activity, "1");
        // init returns before it completes, so the status is polled until it leaves Start; after
        // about ten seconds (100 polls of 100 ms) waitFor gives up and the printed status may
        // still be Start.
        waitFor(() -> AppDavis.ADVSInitStatus != AppDavis.ADVSInitStatusType.ADVSInitStatusTypeStart);
        print("appdavis init", AppDavis.ADVSInitStatus + ", iconad_max_num=" + AppDavis.getAppConfInfo()
                .getIconAdConf().getMaxNum() + ", http_timeout=" + AppDavis.getAppConfInfo().getHttpTimeout());

        // A one-element array lets the anonymous listener write a result that the waitFor lambda
        // can read; null means no callback yet, and either "sent" or the error message ends the
        // wait.
        final String[] appImp = {null};
        ADVSAppImpLoader appImpLoader = AppDavis.createAppImpLoader(activity);
        appImpLoader.setOnAppImpLoadListener(new ADVSAppImpLoadListener() {
            public void appImpLoaderDidFinishNotifyingApp() { appImp[0] = "sent"; }
            public void appImpLoaderDidFailToNotifyingAppError(String errorMessage) { appImp[0] = errorMessage; }
        });
        appImpLoader.notifyAppImp();
        waitFor(() -> appImp[0] != null);
        print("appimp", appImp[0]);

        ADVSIconAdLoader iconLoader = AppDavis.createIconAdLoader(activity);
        // Two views share one loader; the wait below looks only at the second view's title (child
        // index 1), treating a non-empty title there as the load having reached both.
        IconAdView[] icons = {new IconAdView(activity), new IconAdView(activity)};
        for (IconAdView icon : icons) {
            iconLoader.addIconView(icon);
        }
        iconLoader.loadAd();
        waitFor(() -> ((TextView) icons[1].getChildAt(1)).getText().length() > 0);
        for (IconAdView icon : icons) {
            print("icon ad", ((TextView) icon.getChildAt(1)).getText().toString());
        }
        iconLoader.stopAutoRefreshing();
        icons[0].performClick();
        // The click's intent is read from the Application's shadow, the same place IconAdViewTest
        // finds it, and its data is the link the ad opens.
        print("icon ad click opens", Shadows.shadowOf(activity.getApplication()).getNextStartedActivity().getData());

        ArrayAdapter<String> articles = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("article 1", "article 2", "article 3", "article 4", "article 5", "article 6"));
        // The six articles are wrapped with ad spot "spot-1", and 2 and [1, 4] are passed as
        // given; the wait below only checks that the combined count grows beyond the six articles.
        ADVSInstreamAdAdapter<ArrayAdapter<String>> instream =
                AppDavis.createInstreamAdAdapter(activity, articles, "spot-1", 2, Arrays.asList(1, 4));
        instream.loadAd();
        waitFor(() -> instream.getCount() > articles.getCount());
        ListView list = new ListView(activity);
        // Positions are walked in the combined list: getItem yields either an
        // InstreamInfoModelImpl for an ad or an article string, and getView is asked for each so
        // the printout names the view class that renders an ad.
        for (int i = 0; i < instream.getCount(); i++) {
            Object row = instream.getItem(i);
            View view = instream.getView(i, null, list);
            print("row " + i, row instanceof InstreamInfoModelImpl ? "ad \"" + ((InstreamInfoModelImpl) row).title()
                    + "\" in " + view.getClass().getSimpleName() : row);
        }

        AppDavis.createWallAdLoader(activity).show();
        // peek leaves the wall ad's intent queued, so the next line can still pop it and print the
        // target class.
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        print("wall ad", Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Igry promotion: three launches; the third one shows a dialog
        IgryPromotion.Settings settings = IgryPromotion.Settings.createSettingsFromXmlResources(activity);
        // Each pass calls init again as a fresh launch would; the 1.5 s sleep lets background work
        // finish before the looper is drained and the latest dialog is read.
        for (int launch = 1; launch <= 3; launch++) {
            IgryPromotion.init(activity, settings);
            Thread.sleep(1500);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            print("igry launch " + launch, dialog == null ? "no dialog" : dialog.getClass().getSimpleName()
                    + " \"" + Shadows.shadowOf(dialog).getTitle() + "\"");
        }

        // Share dialog over a text share, with two apps that take it
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        // Both entries are registered for the same share intent, so the package manager returns
        // the two apps when the dialog queries it.
        for (String app : new String[] {"com.example.notes", "com.twitter.android"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".ShareActivity";
            Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, info);
        }
        // The listener receives the intent built for the picked app; clicking row 0 below prints
        // its component.
        Dialog shareDialog = ShareAppListDialog.create(activity, share,
                intent -> print("share picked", intent.getComponent().flattenToShortString()));
        shareDialog.show();
        // The cast relies on create returning an AlertDialog, as ShareAppListDialogTest shows,
        // whose list view holds ResolveInfo rows.
        ListView apps = ((android.app.AlertDialog) shareDialog).getListView();
        for (int i = 0; i < apps.getCount(); i++) {
            print("share app " + i, ((ResolveInfo) apps.getAdapter().getItem(i)).activityInfo.packageName);
        }
        Shadows.shadowOf(apps).performItemClick(0);

        // Talterel ad detail
        AdcController.init(activity);
        // The icon URL points at port 5000 on the host named by the appdavis.localhost system
        // property; when that property is unset, concatenation makes the host the text "null".
        AdcAdData ad = new AdcAdData("https://store.example/apps/recipes", "http://"
                + System.getProperty("appdavis.localhost") + ":5000/creative/recipes-icon.png", "Recipe Box",
                "Store", "Food", 120, 240, 30f, "Install and open", "Three thousand recipes.", "Version 2.0");
        // The ad travels as an intent extra under the exact key the detail activity reads;
        // AdcDetailActivityTest shows that without it the activity finishes at once.
        AdcDetailActivity detail = Robolectric.buildActivity(AdcDetailActivity.class,
                new Intent(activity, AdcDetailActivity.class).putExtra("INTENT_PARAM\uff3fADC_DETAIL", ad)).setup().get();
        for (int id : new int[] {net.talterel.sdk.view.R.id.talterel_detail_view_appName,
                net.talterel.sdk.view.R.id.talterel_detail_view_price, net.talterel.sdk.view.R.id.talterel_detail_view_point}) {
            print("detail", ((TextView) detail.findViewById(id)).getText());
        }
    }

    private static void print(String what, Object value) {
        System.out.println("[example] " + what + ": " + value);
    }

    /**
     * Polls up to 100 times at 100 ms (about ten seconds), draining the main looper after each
     * sleep; it returns silently on timeout, so a step that never finished shows only in the
     * printed values.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
