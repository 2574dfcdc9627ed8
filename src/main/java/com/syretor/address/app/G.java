/*
 * Extends AppController so that application start fills a set of static globals that the rest of
 * the app reads. onCreate calls initializeApp, which stores the context, a Handler, the inflater
 * and resources. It then builds folder paths under external storage, creates those folders and
 * loads five typefaces from assets. Until that has run, the static fields are null, and Enums.Week
 * depends on resources being set. Three synchronized getters each lazily create and cache one
 * Google Analytics Tracker per TrackerName in their own map. On every call, each getter also
 * installs a fresh ExceptionReporter as the default uncaught exception handler.
 */
package com.syretor.address.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.syretor.address.R;
import com.syretor.address.model.UpdateItem;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class G extends AppController {

    public static Context context;
    public static Handler handler;
    public static Resources resources;
    public static LayoutInflater inflater;
    public static String DEBUG_TAG;
    public static String currentFragmentName;
    public static Typeface typeface, typeface_b, typeface_l, typeface_m, typeface_ul;

    //G Directory
    public static String
            PACKAGE_NAME,
            DIR_SDCARD,
            DIR_FINAL,
            DIR_PICK_IMAGE,
            DIR_VER,
            DIR_TEMP,
            DIR_DOWNLOAD_VIDEO,
            DIR_DOWNLOAD_IMAGE;

    //default files
    public static int
            DEFAULT_PIC_GALLERY = R.drawable.notification_default_picture,
            DEFAULT_PIC_CATEGORY = R.drawable.category_default_picture,
            DEFAULT_PIC_NOTIFICATION = R.drawable.notification_default_picture,
            DEFAULT_PIC_POST = R.drawable.post_default_picture,
            DEFAULT_PIC_POSTER = R.drawable.poster_default_picture,
            DEFAULT_PIC_MARKET_LOGO = R.drawable.img_default_market_logo,
            DEFAULT_PIC_USER_PHOTO = R.drawable.ic_account_circle_white_36dp;

    public static Fragment currentFragment;
    public static Activity currentActivity;
    public static ArrayList<UpdateItem> updateItems;

    // Analytics property ids
    private static final String PROPERTY_FIRST_ID = "UA-00000000-1";
    private static final String PROPERTY_SECOND_ID = "UA-00000000-2";
    private static final String PROPERTY_THIRD_ID = "UA-00000000-3";

    /**
     * Used as the key in all three tracker maps; getTracker also uses it to choose how the tracker
     * is configured.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    private Tracker mTracker;
    /**
     * Each getter has its own cache, so the same TrackerName yields a different Tracker object
     * from each of the three getters.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    HashMap<TrackerName, Tracker> mSecondTrackers = new HashMap<TrackerName, Tracker>();
    HashMap<TrackerName, Tracker> mThirdTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        // The parent's onCreate runs first, so AppController's setup finishes before the static
        // globals are filled.
        super.onCreate();
        initializeApp();
    }

    private void initializeApp() {
        context = getApplicationContext();
        // The Handler binds to the Looper of the thread running onCreate, which for an Application
        // is the main thread, so runnables posted through it run on the UI thread.
        handler = new Handler();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
        DEBUG_TAG = context.getResources().getString(R.string.debug_tag);
        PACKAGE_NAME = context.getResources().getString(R.string.package_name);

        // Every directory path below is built from this external storage root.
        DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Each folder path ends with a separator, so callers can append a file name directly.
        DIR_FINAL = DIR_SDCARD + "/" + context.getResources().getString(R.string.final_directory) + "/";
        DIR_PICK_IMAGE = DIR_FINAL + "/" + context.getResources().getString(R.string.camera_image_destination_path) + "/";
        DIR_VER = DIR_FINAL + "/" + context.getResources().getString(R.string.ver_directory) + "/";
        DIR_TEMP = DIR_FINAL + "/" + context.getResources().getString(R.string.temp_directory) + "/";
        DIR_DOWNLOAD_VIDEO = DIR_FINAL + "/" + context.getResources().getString(R.string.video_download_directory) + "/";
        DIR_DOWNLOAD_IMAGE = DIR_FINAL + "/" + context.getResources().getString(R.string.image_download_directory) + "/";

        // mkdirs also creates missing parent folders. It returns false both when a folder already
        // exists and when creation fails, and the results are not checked, so a folder that could
        // not be made shows up only when a later file operation fails.
        new File(DIR_FINAL).mkdirs();
        new File(DIR_PICK_IMAGE).mkdirs();
        new File(DIR_VER).mkdirs();
        new File(DIR_TEMP).mkdirs();
        new File(DIR_DOWNLOAD_VIDEO).mkdirs();
        new File(DIR_DOWNLOAD_IMAGE).mkdirs();

        //Paths are case sensitive.
        typeface = Typeface.createFromAsset(getAssets(), resources.getString(R.string.typeface));
        // createFromAsset throws if the named asset is absent, and since this runs during
        // onCreate, a wrong font name stops the app from starting.
        typeface_b = Typeface.createFromAsset(getAssets(), resources.getString(R.string.typeface_b));
        typeface_l = Typeface.createFromAsset(getAssets(), resources.getString(R.string.typeface_l));
        typeface_m = Typeface.createFromAsset(getAssets(), resources.getString(R.string.typeface_m));
        typeface_ul = Typeface.createFromAsset(getAssets(), resources.getString(R.string.typeface_ul));
    }

    /**
     * Creates a tracker only on the first request for a key and serves it from mTrackers
     * afterwards. Because the method is synchronized on this instance, the check-then-put cannot
     * interleave with itself or with the other two getters.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t;
            // APP_TRACKER is built from the first property id string, GLOBAL_TRACKER from the
            // global XML configuration, and every other key, including ECOMMERCE_TRACKER, from the
            // ecommerce XML configuration.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_FIRST_ID);
            } else if(trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.my_global_tracker);
            } else {
                t = analytics.newTracker(R.xml.my_ecommerce_tracker);
            }

            mTrackers.put(trackerId, t);

        }

        // This runs on every call, cache hit or not. Each call wraps whatever default handler is
        // currently installed, so three calls leave three nested reporters in front of the handler
        // that was there before the first call.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                mTrackers.get(trackerId),// Currently used Tracker.
                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                context); // Context of the application.

        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        return mTrackers.get(trackerId);
    }

    /**
     * Same pattern as getTracker, but stores its trackers in mSecondTrackers and sets up a fresh
     * reporter on each call.
     */
    public synchronized Tracker getSecondTracker(TrackerName trackerId) {
        if (!mSecondTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t;
            // The key does not affect configuration: every TrackerName gets a tracker on the
            // second property id, though each key still gets its own Tracker object.
            t = analytics.newTracker(PROPERTY_SECOND_ID);

            mSecondTrackers.put(trackerId, t);
        }

        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                mSecondTrackers.get(trackerId),// Currently used Tracker.
                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                context); // Context of the application.

        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        return mSecondTrackers.get(trackerId);
    }

    /**
     * Mirrors getSecondTracker, using mThirdTrackers and the third property id for every key.
     */
    public synchronized Tracker getThirdTracker(TrackerName trackerId) {
        if (!mThirdTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t;
            t = analytics.newTracker(PROPERTY_THIRD_ID);

            mThirdTrackers.put(trackerId, t);

        }

        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                mThirdTrackers.get(trackerId),// Currently used Tracker.
                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                context); // Context of the application.

        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        return mThirdTrackers.get(trackerId);
    }

}
