/*
 * Describes an HTTPS POST that registers a device with the promotion server. The constructor
 * builds the fixed-path URI and attaches form parameters in the nested device[...] style: package,
 * push registration id, device id, time zone, brand, manufacturer with model, and SDK level.
 */
package jp.mivivia.promotion.api;

import android.net.Uri;
import android.os.Build;

import java.util.TimeZone;

import jp.mivivia.common.net.SimpleHttpPost;

public class Devices extends SimpleHttpPost {

    private static final String SCHEME = "https";
    private static final String PATH = "api/v1/android/devices";
    private static final String PARAM_DEVICE_REGISTRATION_ID = "device[registration_id]";
    private static final String PARAM_DEVICE_UUID = "device[uuid]";
    private static final String PARAM_DEVICE_PACKAGE = "device[package]";
    private static final String PARAM_DEVICE_TIMEZONE = "device[timezone]";
    private static final String PARAM_DEVICE_CARRIER = "device[carrier]";
    private static final String PARAM_DEVICE_MODEL_NAME = "device[model_name]";
    private static final String PARAM_DEVICE_VERSION = "device[version]";

    private final Uri uri;

    public Devices(String authority, String packageName, String uuid, String registrationId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(authority);
        // The path is appended as-is, and its slashes separate segments.
        builder.appendEncodedPath(PATH);
        this.uri = builder.build();

        addParameter(PARAM_DEVICE_PACKAGE, packageName);
        addParameter(PARAM_DEVICE_REGISTRATION_ID, registrationId);
        addParameter(PARAM_DEVICE_UUID, uuid);
        // Sends the zone ID string, such as "Europe/London", rather than an offset.
        addParameter(PARAM_DEVICE_TIMEZONE, TimeZone.getDefault().getID());
        addParameter(PARAM_DEVICE_CARRIER, Build.BRAND);
        // Manufacturer and model are joined by a single space.
        addParameter(PARAM_DEVICE_MODEL_NAME, Build.MANUFACTURER + " " + Build.MODEL);
        // Sends the API level as a decimal string, for example "19".
        addParameter(PARAM_DEVICE_VERSION, String.valueOf(Build.VERSION.SDK_INT));
    }

    @Override
    public Uri getUri() {
        return uri;
    }

}
