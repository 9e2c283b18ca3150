/*
 * Handles incoming push messages by returning, as the service intent, the one PromotionService
 * builds from the received intent.
 */
package jp.mivivia.promotion;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.mivivia.common.play.gcm.GcmReceiver;

public class PushMessageReceiver extends GcmReceiver {

    @Override
    protected Intent getServiceIntent(Context context, Intent intent) {
        Log.v("Push", "getServiceIntent");
        return PromotionService.convertGcmReceiveIntent(context, intent);
    }

}
