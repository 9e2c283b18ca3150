/*
 * Runs IgryPromotion against a local HTTPS server that logs every request and answers .json paths
 * with a fixed applications document, .png paths with a small PNG (404 when imageMissing is set),
 * and anything else with an empty body. Each test primes PromotionSettings, calls init, then uses
 * waitFor to poll until a dialog or a logged request appears. Fields such as applications and
 * imageMissing are set by a test before init and read by the server's handler on the server's own
 * thread.
 */
package jp.mivivia.promotion;

import static org.hamcrest.CoreMatchers.instanceOf;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.fenvinor.android.sdk.MainActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * ApacheHttpTestRunner is used because these tests make HTTPS calls to the server started in
 * setup.
 */
@RunWith(ApacheHttpTestRunner.class)
public class IgryPromotionTest {
    /**
     * Matches the start of a logged entry, which the handler writes as method, path and body
     * separated by spaces.
     */
    private static final String DEVICES = "POST /api/v1/android/devices";
    /**
     * Written by the server's handler thread and read by the test thread, hence the synchronized
     * list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpsServer server;
    private String imageUrl;
    private String applications;
    /**
     * Read by the handler on each .png request, so setting it before init gives the image download
     * a 404.
     */
    private boolean imageMissing;
    private IgryPromotion.Settings settings;
    private Activity activity;

    @Before
    public void setup() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port; the authority is then built from the port
        // actually bound.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        String authority = "127.0.0.1:" + server.getAddress().getPort();
        imageUrl = "https://" + authority + "/promo.png";
        // The non-forced leading block with version 9.0 drives the update dialog, and the
        // promotion image URL points back at this server so that download is logged too.
        applications = "{\"leading\":{\"force\":false,\"title\":\"Update\",\"message\":\"New\",\"url\":\"https://update.example\","
                + "\"version\":\"9.0\"},\"review\":{\"message\":\"Rate us\"},\"promotion\":{\"id\":3,\"image_url\":\""
                + imageUrl + "\",\"url\":\"https://promo.example\",\"label\":\"Go\"}}";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes()));
            // The body is chosen by path suffix and its length is sent in the headers before
            // writing; a 404 still carries the PNG bytes.
            byte[] body = path.endsWith(".json") ? applications.getBytes("UTF-8") : path.endsWith(".png") ? png.toByteArray() : new byte[0];
            exchange.sendResponseHeaders(imageMissing && path.endsWith(".png") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        settings = new IgryPromotion.Settings.Builder().setPackageName("com.taldelix.sec")
                .setApiServerAuthority(authority).setGcmSenderId("42").build();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void teardown() {
        server.stop(0);
    }

    @Test
    public void testSettingsFromResourcesAndMissingValues() {
        // These values come from the app's resources, not from setup, so port 5010 here is
        // unrelated to the server's random port.
        IgryPromotion.Settings fromXml = IgryPromotion.Settings.createSettingsFromXmlResources(activity);
        assertThat(fromXml.packageName, is("com.taldelix.sec"));
        assertThat(fromXml.apiServerAuthority, is("127.0.0.1:5010"));
        assertThat(fromXml.gcmSenderId, is("123456789012"));
        try {
            // A build with only a package name must throw, naming both missing fields in one
            // message.
            new IgryPromotion.Settings.Builder().setPackageName("p").build();
            fail();
        } catch (IllegalStateException e) {
            assertThat(e.getMessage(), is("[apiServerAuthority, gcmSenderId] value is empty!"));
        }
    }

    @Test
    public void testThirdLaunchShowsUpdateDialogAndNoThanksIsKept() throws Exception {
        // A stored count of 2 makes this init the third launch, on which the dialog is expected.
        new PromotionSettings(activity).setLaunchCount(2);
        IgryPromotion.init(activity, settings);
        waitFor("dialog");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertThat(dialog, instanceOf(LeadingDialog.class));
        // By the time the dialog shows, both the fetched applications info and the cached
        // promotion image must be stored.
        assertThat(new PromotionSettings(activity).loadApplicationsInfo().leading.version, is("9.0"));
        assertThat(new PromotionImageDownloader(imageUrl, activity.getCacheDir()).existsCache(), is(true));

        // The neutral button is the decline choice; idling lets its click handling finish before
        // the stored flag is read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertThat(new PromotionSettings(activity).isClickedUpdateDialogNoThanks(), is(true));
    }

    @Test
    public void testForcedUpdateWithVersionOnlyOpensUpdateUrl() throws Exception {
        // The replacement must match the JSON text exactly, or the server keeps serving a
        // non-forced update.
        applications = applications.replace("\"force\":false", "\"force\":true");
        new PromotionSettings(activity).setLaunchCount(2);
        IgryPromotion.init(activity, settings);
        waitFor("dialog");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced update hides the neutral button, so the only way on is the positive button,
        // which opens the leading url.
        assertThat(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility(), is(View.GONE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertThat(Shadows.shadowOf(activity).getNextStartedActivity().getDataString(), is("https://update.example"));
    }

    @Test
    public void testMissingPromotionImageStillShowsDueDialog() throws Exception {
        // The image request fails with 404, yet the dialog must still appear and no image may be
        // cached.
        imageMissing = true;
        new PromotionSettings(activity).setLaunchCount(2);
        IgryPromotion.init(activity, settings);
        waitFor("dialog");
        assertThat(ShadowDialog.getLatestDialog(), instanceOf(LeadingDialog.class));
        assertThat(new PromotionImageDownloader(imageUrl, activity.getCacheDir()).existsCache(), is(false));
    }

    @Test
    public void testRegistersOnceAndStoresRegistrationId() throws Exception {
        // A non-ASCII model name checks that the registration form is sent as UTF-8 and
        // percent-encoded.
        ShadowBuild.setModel("端末");
        IgryPromotion.init(activity, settings);
        waitFor(DEVICES);
        // The second init must not post again; waitFor("never") never matches, so it always waits
        // the full three seconds and then passes.
        IgryPromotion.init(activity, settings);
        waitFor("never");
        List<String> posted = new ArrayList<String>();
        for (String request : requests) {
            if (request.startsWith(DEVICES)) posted.add(request);
        }
        // Reads back the id the first init stored; it must be non-empty and appear in the one
        // registration posted.
        String registrationId = new PushServerRegistrar(activity, "").getRegistrationId(activity);
        assertThat(posted.size(), is(1));
        // This is the form field device[registration_id] with its brackets percent-encoded.
        assertThat(posted.get(0).contains("device%5Bregistration_id%5D=" + registrationId), is(true));
        // The model name set above, as UTF-8 bytes percent-encoded.
        assertThat(posted.get(0).contains("%E7%AB%AF%E6%9C%AB"), is(true));
        assertThat(registrationId.isEmpty(), is(false));
    }

    @Test
    public void testPushMessageNotifiesAndLaunchSendsPing() throws Exception {
        Intent launch = null;
        // Each message is checked under the same NOTIFICATION_ID, so the second replaces the
        // first, and the launch intent kept after the loop is the one for pid 77.
        for (String pid : new String[] {"76", "77"}) {
            activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("pid", pid).putExtra("title", "Sale " + pid).putExtra("message", "Half price"));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records a started service instead of running it, so the test builds
            // PromotionService and calls onHandleIntent with the intent the receiver sent.
            Intent received = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
            Robolectric.buildService(PromotionService.class, received).create().get().onHandleIntent(received);

            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = Shadows.shadowOf(nm).getNotification(PromotionService.NOTIFICATION_ID);
            assertThat(notification.extras.getString(Notification.EXTRA_TITLE), is("Sale " + pid));
            assertThat(notification.icon != 0, is(true));
            // The notification's content intent launches the app, and it must still carry the
            // message's pid.
            launch = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
            assertThat(PromotionService.getPidFromIntent(launch), is(pid));
        }

        // A fresh activity launched with that intent must make init ping message 77, the pid from
        // the last pass.
        IgryPromotion.init(Robolectric.buildActivity(MainActivity.class, launch).setup().get(), settings);
        waitFor("POST /api/v1/android/messages/77/ping");
    }

    /**
     * Polls up to 30 times at 100 ms (about three seconds), draining the main looper each time;
     * "dialog" waits for any dialog, and any other text waits for a logged request containing it.
     * On timeout it fails unless what is "never", which turns the call into a fixed wait that
     * passes.
     */
    private void waitFor(String what) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (what.equals("dialog") ? ShadowDialog.getLatestDialog() != null : requests.toString().contains(what)) return;
        }
        assertThat(what.equals("never"), is(true));
    }
}
