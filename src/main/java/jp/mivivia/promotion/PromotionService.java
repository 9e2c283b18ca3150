/*
 * Receives push messages on an IntentService worker thread and turns each ordinary GCM message
 * into a status-bar notification that opens the app. The notification's launch intent carries a
 * flag and a pid, which IgryPromotion.init reads back through the static helpers here in order to
 * send a ping. convertGcmReceiveIntent retargets a received intent at this service so the service
 * can be started with it.
 */
package jp.mivivia.promotion;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.mivivia.promotion.api.data.PushInfo;

public class PromotionService extends IntentService {
    
    /**
     * One fixed id, so each new push replaces the previous notification instead of stacking.
     */
    public static final int NOTIFICATION_ID = 19230;
    
    private static final String FLAG_LAUNCH_FROM_PUSH_NOTIFICATION = "flag_lauch_from_push_notification";
    private static final String PID = "pid";

    public PromotionService() {
        super("PromotionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            actionParseGcmMessage(intent);
        }
    }
    
    private void actionParseGcmMessage(Intent intent) {
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.getApplicationContext());
        final String messageType = gcm.getMessageType(intent);
        
        if (messageType != null) {
            // Other message types, such as deleted or send-error notices, are ignored.
            if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
                if (intent.getExtras() != null) {
                    final PushInfo pushInfo = PushInfo.parse(intent);
                    sendNotification(this.getApplicationContext(), pushInfo);
                }
            }
        }
    }
    
    private void sendNotification(Context context, PushInfo pushInfo) {
        // This is the launch intent of the app's own package; NEW_TASK is needed because it is
        // started from outside an activity.
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FLAG_LAUNCH_FROM_PUSH_NOTIFICATION, true);
        intent.putExtra(PID, pushInfo.pid);
        final PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setContentTitle(pushInfo.title);
        builder.setTicker(pushInfo.message);
        builder.setContentText(pushInfo.message);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
    
    public static boolean containsLaunchFromPushNotificationFlag(Intent intent) {
        // False when the extra is absent, which is the case for any normal launch.
        return intent.getBooleanExtra(FLAG_LAUNCH_FROM_PUSH_NOTIFICATION, false);
    }
    
    public static String getPidFromIntent(Intent intent) {
        return intent.getStringExtra(PID);
    }
    
    public static Intent convertGcmReceiveIntent(Context context, Intent receivedIntent) {
       ComponentName component = new ComponentName(context, PromotionService.class);
       receivedIntent.setComponent(component);
       return receivedIntent;
    }
}
