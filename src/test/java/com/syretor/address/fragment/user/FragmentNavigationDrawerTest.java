/*
 * Tests the navigation drawer for several kinds of user through shared helpers. menu reads the
 * titles of the drawer items, assertUserControls checks the settings and photo-action icons
 * together, lastStarted drains Robolectric's queue of started intents, and notifyAll writes unseen
 * notifications straight into the app database. The manager test shares the app, switches the city
 * and logs out. The guest test checks the guest menu and the vendor link, then signs in a seeded
 * user while two notifications are pending. The photo test picks a generated JPEG, uploads it and
 * removes it. Tests that change StandIns data undo the change in finally.
 */
package com.syretor.address.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.MaterialSpinner;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.model.NavigationItem;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawer of each kind of user: its menu, the controls of a signed-in user, the bell's
 * counter, sharing the app, the vendor's site, the app's city, and logging out.
 */
@RunWith(AppTestRunner.class)
public class FragmentNavigationDrawerTest {

    @Test
    public void aManagerSharesTheAppChoosesTheCityAndLogsOut() throws Exception {
        ActivityMain main = AppHost.startSignedIn("09121111111", "123456");
        View drawer = main.findViewById(R.id.layoutMainDrawer);
        assertTrue(menu(main).contains("My shops"));
        assertFalse(main.findViewById(R.id.ripplePanel).isShown());
        assertUserControls(main, true);

        AppHost.tapDrawerItem(main, "Share the app");
        // lastStarted drains the whole queue, so it returns the share intent even if earlier
        // intents are still queued.
        Intent share = lastStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(G.resources.getString(R.string.share_app_text_manager)));

        // The drawer item's title carries the current city name, so it is tapped by its full text.
        AppHost.tapDrawerItem(main, "City کرمان");
        AppHost.run(300);
        View cities = AppHost.screen().getView();
        ((MaterialSpinner) cities.findViewById(R.id.spinnerCity)).setSelection(2);
        AppHost.tap(cities, "Submit");
        AppHost.run(100);
        // Both the stored city id and the drawer title change, which shows that submit saved the
        // choice and refreshed the menu.
        assertEquals(2, AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0));
        assertNotNull(AppHost.drawerItem(main, "City شیراز"));

        AppHost.click(main.findViewById(R.id.imgProfileSetting));
        AppHost.run(100);
        // Logging out takes the settings menu item and then the dialog's confirm button, each
        // found through its string resource.
        AppHost.tapOnScreen(G.resources.getString(R.string.menu_exit_account));
        AppHost.run(100);
        AppHost.tapOnScreen(G.resources.getString(R.string.dialog_exit_submit));
        AppHost.openDrawer(main);
        // The default is true, so this passes only if the log-out actually wrote false under the
        // key.
        assertFalse(AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, true));
        assertFalse(menu(main).contains("My shops"));
        assertNotNull(AppHost.shown(drawer, G.resources.getString(R.string.guest_panel_sign_up)));
        assertUserControls(main, false);
    }

    @Test
    public void aGuestAndAUserSeeTheirOwnMenuControlsAndCounter() throws Exception {
        StandIns.start();
        // The user is seeded as verified and Active so that the sign-in below can succeed, and the
        // finally block removes it.
        JSONObject reza = StandIns.store().insert("users", new JSONObject().put("name", "رضا کریمی")
                .put("mobile", "09127000020").put("password", "secret1").put("email", "").put("city_id", 1)
                .put("photo", "").put("verification_code", "11111").put("is_verified", true).put("state", "Active"));
        try {
            ActivityMain main = AppHost.startAsGuest();
            AppHost.openDrawer(main);
            View drawer = main.findViewById(R.id.layoutMainDrawer);
            assertFalse(menu(main).contains("Followed shops"));
            assertUserControls(main, false);
            // no unseen notification: the badge and its count are hidden
            assertFalse(main.findViewById(R.id.txtNotificationCounter).isShown());
            // Tapping the site link must start a VIEW intent for its https address.
            AppHost.tap(drawer, "www.app-vendor.example");
            Intent site = lastStarted();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals("https://www.app-vendor.example", site.getDataString());

            // Two notifications go straight into the database before sign-in, so the counter
            // checked at the end must read 2.
            notifyAll(2);
            // signed in from the open drawer, which stays open
            AppHost.signIn(main, "09127000020", "secret1");
            assertTrue(menu(main).contains("Followed shops"));
            assertFalse(menu(main).contains("My shops"));
            assertNotNull(AppHost.shown(drawer, G.resources.getString(R.string.signed_in_panel)));
            assertUserControls(main, true);
            assertNotNull(AppHost.shown(main.findViewById(R.id.layoutNotificationCounter), "2"));
        } finally {
            StandIns.store().rows("users").remove(reza);
        }
    }

    @Test
    public void aUserPicksUploadsAndRemovesTheProfilePhoto() throws Exception {
        StandIns.start();
        // The asserts below read this row's photo once after the upload and again after the
        // removal.
        JSONObject ali = StandIns.store().find("users", 1);
        try {
            ActivityMain main = AppHost.startSignedIn("09121111111", "123456");
            // the first tap asks for the storage, the second opens the picker
            AppHost.click(main.findViewById(R.id.imgProfilePicAction));
            // Answers the permission request raised by the first tap.
            AppHost.answerPermissions(main);
            AppHost.click(main.findViewById(R.id.imgProfilePicAction));
            AppHost.run(100);
            AppHost.tapOnScreen(G.resources.getString(R.string.pick_gallery));
            // A 40 by 40 bitmap compressed to JPEG at quality 90 gives the picker a real image
            // file in the app's cache.
            File photo = new File(G.context.getCacheDir(), "me.jpg");
            try (OutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The picker intent is read only after the gallery option is tapped, and the result is
            // fed back to the activity as if the user had chosen the file.
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // The upload counts as finished once the PHOTO preference is non-empty.
            AppHost.runUntil(() -> !AppPreferences.get(Enums.PreferencesKey.PHOTO, "").isEmpty());

            String url = ali.getString("photo");
            assertEquals(url, AppPreferences.get(Enums.PreferencesKey.PHOTO, ""));
            // The stored URL minus the files base is a path under StandIns.root(), so the uploaded
            // file must exist there.
            assertTrue(new File(StandIns.root(), url.substring(StandIns.filesUrl().length())).isFile());

            // With a photo set, the same action button now removes it, and both the server row and
            // the preference must end up empty.
            AppHost.click(main.findViewById(R.id.imgProfilePicAction));
            AppHost.settle();
            assertEquals("", ali.getString("photo"));
            // The default is "-", so the check fails if the key were missing, and the preference
            // must therefore hold an empty string.
            assertEquals("", AppPreferences.get(Enums.PreferencesKey.PHOTO, "-"));
        } finally {
            // Resets the shared row of user 1 so that other tests start without a photo.
            ali.put("photo", "");
        }
    }

    /** The controls of a signed-in user: the settings (profile, log-out) and the photo's action. */
    private static void assertUserControls(ActivityMain main, boolean shown) {
        // isShown also requires every parent to be visible, so a hidden drawer panel fails the
        // check when shown is true.
        assertEquals(shown, main.findViewById(R.id.imgProfileSetting).isShown());
        assertEquals(shown, main.findViewById(R.id.imgProfilePicAction).isShown());
    }

    /** Unseen notifications to everyone, as push messages store them. */
    private static void notifyAll(int count) {
        // Opens the database, inserts the rows and closes it again. Each notification gets id 900
        // plus its index and the type ALL, and its other fields are left unset.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        for (int i = 0; i < count; i++) {
            NotificationItem notification = new NotificationItem();
            notification.setNotificationId(900 + i);
            notification.setType(Enums.NotificationMode.ALL);
            dataBaseHelper.insertNotification(notification);
        }
        dataBaseHelper.close();
    }

    /** The titles of the drawer's menu. */
    private static List<String> menu(ActivityMain main) {
        ListView items = (ListView) main.findViewById(R.id.lstItems);
        List<String> titles = new ArrayList<>();
        // Each adapter item is cast to NavigationItem, and its title is what the menu shows.
        for (int i = 0; i < items.getCount(); i++)
            titles.add(((NavigationItem) items.getItemAtPosition(i)).getTitle());
        return titles;
    }

    private static Intent lastStarted() {
        Intent last = null;
        // Loops until the queue is empty and keeps the last intent, returning null if no activity
        // was started.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            last = next;
        return last;
    }
}
