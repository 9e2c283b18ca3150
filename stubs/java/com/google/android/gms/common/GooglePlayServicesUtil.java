// Stand-in for Google Play Services' GooglePlayServicesUtil (not served by the registries here):
// this device has Play Services.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
