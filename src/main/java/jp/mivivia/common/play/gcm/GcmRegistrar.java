/*
 * Registers the device with Google Cloud Messaging and hands the resulting registration ID to a
 * subclass, which sends it to its server. register first checks that Google Play services are
 * available. Only when the ID stored in GcmSettings is empty does it start a background task. That
 * task obtains the ID, calls sendRegistrationIdToBackend and then stores the ID locally.
 */
package jp.mivivia.common.play.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.mivivia.common.util.ParallelsAsyncTask;

abstract public class GcmRegistrar {
	
	/**
	 * Created lazily inside the background task and kept for later registrations by the same
	 * registrar.
	 */
	private GoogleCloudMessaging gcm;
	
	/**
	 * Googleから送られてきたレジストリIDをサーバーに送信する。
	 * 
	 * @param regid Googleから発行されたレジストリID
	 */
	abstract protected void sendRegistrationIdToBackend(String regid) throws Exception;
	
    private void registerInBackground(final Context context, final String senderId) {
		new ParallelsAsyncTask<Void, Void, Void>() {
		    @Override
		    protected Void doInBackground(Void... params) {
		    	// The ID is stored only after the backend send returns without throwing, so a
		    	// failed register or send leaves nothing stored.
		    	try {
		    		if(gcm == null) {
		    			gcm = GoogleCloudMessaging.getInstance(context);
		    		}
			        String regid = gcm.register(senderId);
			        sendRegistrationIdToBackend(regid);

			        GcmSettings settings = new GcmSettings();
		            settings.storeRegistrationId(context, regid);
		        } catch (IOException ex) {
		            ex.printStackTrace();
		        } catch(Exception e) {
		        	e.printStackTrace();
		        }
		        return null;
		    }
		}.execute(null, null, null);
    }
    
    public void register(Context context, String senderId) {
        // If Play services are missing or unusable, register does nothing.
        int apiAvailabilityResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (apiAvailabilityResult == ConnectionResult.SUCCESS) {
            GcmSettings settings = new GcmSettings();
            String registrationId = settings.getRegistrationId(context);
            if (registrationId.isEmpty()) {
                registerInBackground(context, senderId);
            }
        }
    }
    
    public String getRegistrationId(Context context) {
    	GcmSettings settings = new GcmSettings();
        return settings.getRegistrationId(context);
    }

}
