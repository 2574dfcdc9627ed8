package com.google.android.gms.gcm;

/**
 * A stand-in for the push service of Google Play services, not the library: only the scope a push
 * token is asked for (InstanceID.getToken).
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
