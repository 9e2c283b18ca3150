/*
 * Sends a push registration id to the promotion backend by posting it, together with the app's
 * package name and the persisted device id, to the given authority.
 */
package jp.mivivia.promotion;

import android.content.Context;

import jp.mivivia.common.play.gcm.GcmRegistrar;
import jp.mivivia.promotion.api.Devices;

class PushServerRegistrar extends GcmRegistrar {

    private final String packageName;
    private final String authority;
    private final String uuid;

    public PushServerRegistrar(Context context, String authority) {
        this.packageName = context.getPackageName();
        this.authority = authority;
        // Read once here; if no id is stored yet, this call generates and persists one.
        this.uuid = new PromotionSettings(context).getUuid();
    }

    @Override
    protected void sendRegistrationIdToBackend(String registrationId) throws Exception {
        Devices devices = new Devices(authority, packageName, uuid, registrationId);
        devices.post();
    }


}
