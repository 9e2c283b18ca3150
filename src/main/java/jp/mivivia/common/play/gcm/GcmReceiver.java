package jp.mivivia.common.play.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

abstract public class GcmReceiver extends WakefulBroadcastReceiver {
	
	/**
	 * The wake lock is held until the started service calls completeWakefulIntent with the intent
	 * it received.
	 */
	public void onReceive(Context context, Intent intent) {
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, getServiceIntent(context, intent));
		setResultCode(Activity.RESULT_OK);
	}
	
	abstract protected Intent getServiceIntent(Context context, Intent intent);
}
