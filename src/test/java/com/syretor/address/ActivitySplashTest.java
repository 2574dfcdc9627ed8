/*
 * Drives full launcher starts through AppHost against the server rows that StandIns keeps in its
 * Store. It then checks preferences, the local database, the splash screen and the intent given to
 * ActivityMain. One test follows a first run, which must register the device and report the
 * install, and then a later run that only syncs. The other shows that a version row the app cannot
 * use still ends on the main screen. Rows each test adds to the Store are removed in finally, so
 * later tests see the seed unchanged.
 */
package com.syretor.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.standin.StandIns;
import com.syretor.address.standin.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * The start from the launcher, as Android runs it, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void firstRunRegistersAndReportsTheInstallAndLaterRunsGoStraightToTheSync() throws Exception {
        StandIns.start();
        Store store = StandIns.store();
        // a shop in Bam, where the database the app ships counts none
        JSONObject shop = store.insert("shops", new JSONObject().put("city_id", 5).put("title", "کتاب بم")
                .put("latitude", "29.1060").put("longitude", "58.3570").put("special_status", "No"));
        try {
            // AppPreferences holds its preferences in a static field, which outlives a Robolectric
            // test, so the values of a fresh install are set here.
            AppPreferences.set(Enums.PreferencesKey.INSTALL_SENT, false);
            AppPreferences.set(Enums.PreferencesKey.TOKEN, "");
            AppPreferences.set(Enums.PreferencesKey.DEVICE_ID, "");
            AppPreferences.set(Enums.PreferencesKey.CITY_ID, 0);
            AppPreferences.set(Enums.PreferencesKey.ACTIVE_USER_COUNT, 0);
            // setDevice runs after the resets and supplies the phone id that the saved DEVICE_ID
            // preference and the install row are compared with.
            AppHost.setDevice();

            List<Activity> first = AppHost.launch();
            ActivityMain main = (ActivityMain) first.get(first.size() - 1);
            assertEquals(AppHost.DEVICE_ID, AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(G.context).getBoolean("sentTokenToServer", false));
            // The install row must exist and carry the same token the app saved; the default "-"
            // keeps a missing preference from matching.
            assertEquals(AppPreferences.get(Enums.PreferencesKey.TOKEN, "-"), install(store).getString("token"));
            assertTrue(AppPreferences.get(Enums.PreferencesKey.INSTALL_SENT, false));
            assertEquals("1462816800000", ActivityMain.getLastUpdate(Enums.UpdateTableName.Top10));
            // Bam counted no shop in the shipped database, so a count of exactly one shows that
            // the sync stored the shop inserted above.
            assertEquals(1, shopCount(5));
            assertEquals(verifiedUsers(store), AppPreferences.get(Enums.PreferencesKey.ACTIVE_USER_COUNT, 0));
            assertTrue(main.getIntent().getBooleanExtra("isOnline", false));
            assertFalse(main.getIntent().getBooleanExtra("newVersion", true));

            AppPreferences.set(Enums.PreferencesKey.CITY_ID, 1); // chosen on the home screen
            // Removing this device's install row lets the later run show that it reports no
            // install again. Clearing G.updateItems shows that the later run fills it anew.
            store.rows("installs").remove(install(store));
            G.updateItems = null;

            List<Activity> later = AppHost.launch();
            Activity splash = later.get(0);
            // With a city chosen, the splash shows city 1's shop count from the local database and
            // the Store's count of verified users.
            assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutCount).getVisibility());
            assertEquals(String.valueOf(shopCount(1)), text(splash, R.id.txtShopCount));
            assertEquals(String.valueOf(verifiedUsers(store)), text(splash, R.id.txtPersonCount));
            assertNull(install(store));
            assertNotNull(G.updateItems);
            assertTrue(later.get(later.size() - 1) instanceof ActivityMain);
            assertTrue(ActivityMain.fragmentManager.findFragmentById(R.id.layoutMainContainer) instanceof FragmentHome);
        } finally {
            store.rows("shops").remove(shop);
        }
    }

    @Test
    public void anUpdateAnswerTheAppCannotReadStillOpensTheMainScreen() throws Exception {
        StandIns.start();
        // a new version offered without the address of its file
        JSONObject version = StandIns.store().insert("version", new JSONObject().put("version_code", 1000));
        try {
            // INSTALL_SENT true keeps this start from reporting an install, so it goes straight to
            // the sync, as a later run does.
            AppPreferences.set(Enums.PreferencesKey.INSTALL_SENT, true);
            assertTrue(AppHost.start(1).getIntent().getBooleanExtra("isOnline", false));
        } finally {
            StandIns.store().rows("version").remove(version);
        }
    }

    /**
     * Returns the first installs row whose device_id is this device's, or null when there is none.
     */
    private static JSONObject install(Store store) {
        for (JSONObject row : store.rows("installs"))
            if (AppHost.DEVICE_ID.equals(row.optString("device_id")))
                return row;
        return null;
    }

    /**
     * optBoolean treats a missing or non-boolean is_verified as false, so such users are not
     * counted.
     */
    private static int verifiedUsers(Store store) {
        int count = 0;
        for (JSONObject user : store.rows("users"))
            if (user.optBoolean("is_verified"))
                count++;
        return count;
    }

    /**
     * Opens its own DataBaseHelper on the app's local database and closes it after the count.
     */
    private static int shopCount(int cityId) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        int count = dataBaseHelper.getShopCount(cityId);
        dataBaseHelper.close();
        return count;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
