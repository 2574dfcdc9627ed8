package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * A stand-in for the instance id of Google Play services, not the library. A token is made
 * locally from random bytes the first time one is asked for a sender and scope, and kept in this
 * stand-in's own preferences file, so later calls give the same token.
 */
public class InstanceID {

    private static final String PREFERENCES_NAME = "com.google.android.gms.iid.stand_in";

    private final SharedPreferences store;
    private final SecureRandom random = new SecureRandom();

    private InstanceID(Context context) {
        store = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every instance reads and writes the same preferences file, so none is cached here.
     */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * IOException is never thrown here; the real service throws it when it cannot be reached.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            byte[] bytes = new byte[105];
            random.nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            store.edit().putString(key, token).commit();
        }
        return token;
    }
}
