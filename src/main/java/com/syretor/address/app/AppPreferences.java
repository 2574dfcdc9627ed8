package com.syretor.address.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.syretor.address.R;
import com.syretor.address.app.Enums.PreferencesKey;

/**
 * The type App preferences, used for all application preferences
 */
public class AppPreferences {

    /**
     * The type Key.
     */
    private static class Key {
        /**
         * The constant DEFAULT_VALUE.
         */
        public final static String DEFAULT_VALUE = "default_value";
        /**
         * The Key.
         */
        public final static String KEY = "key";
    }

    /**
     * The Preferences.
     */
    private static SharedPreferences preferences = G.context.getSharedPreferences(G.context.getResources()
            .getString(R.string.preferences_name),
            Context.MODE_PRIVATE);


    /**
     * Sets key.
     *
     * @param value           the value
     */
    public static void setKey(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Key.KEY, value);
        editor.commit();
    }

    /**
     * Gets key.
     *
     * @return the key
     */
    public static String getKey() {
        return preferences.getString(Key.KEY, Key.DEFAULT_VALUE);
    }

    /**
     * Set.
     *
     * @param key the key
     * @param value the value
     */
    public static void set(PreferencesKey key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key.getValue(), value);
        editor.commit();
    }
    /**
     * Set.
     *
     * @param key the key
     * @param value the value
     */
    public static void set(PreferencesKey key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key.getValue(), value);
        editor.commit();
    }

    /**
     * Set.
     *
     * @param key the key
     * @param value the value
     */
    public static void set(PreferencesKey key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key.getValue(), value);
        editor.commit();


        if (key == PreferencesKey.IS_LOGIN && !value) {

            set(PreferencesKey.USER_ID, -1);
            set(PreferencesKey.VERIFICATION_CODE, "");
            set(PreferencesKey.USER_IS_VERIFIED, false);

            set(PreferencesKey.NAME, "");
            set(PreferencesKey.MOBILE, "");
            set(PreferencesKey.EMAIL, "");
            set(PreferencesKey.USER_CITY_ID, -1);
            set(PreferencesKey.USER_CITY_TITLE, "");
            set(PreferencesKey.PHOTO, "");
            set(PreferencesKey.PASSWORD, "");
           set(PreferencesKey.USER_STATE, "");

        }

    }


    /**
     * Get string.
     *
     * @param key the key
     * @param defualt the defualt
     * @return the string
     */
    public static String get(PreferencesKey key, String defualt) {
        return preferences.getString(key.getValue(), defualt);
    }

    /**
     * Get boolean.
     *
     * @param key the key
     * @param defualt the defualt
     * @return the boolean
     */
    public static boolean get(PreferencesKey key, boolean defualt) {
        return preferences.getBoolean(key.getValue(), defualt);
    }

    /**
     * Get int.
     *
     * @param key the key
     * @param defualt the defualt
     * @return the int
     */
    public static int get(PreferencesKey key, int defualt) {
        return preferences.getInt(key.getValue(), defualt);
    }


}
