/*
 * Drives the profile-settings screen of a signed-in user through AppHost taps and checks each
 * result in three places: the user row, the preferences and the text on screen. The row objects
 * from StandIns.store() are the ones the server's writes land on, so the test asserts directly on
 * the row it fetched. The steps must run in order: open the setting from the drawer, cancel an
 * email edit, submit a new name, then choose a city and submit. The finally block puts the row's
 * old values back and removes the inserted city so later tests start from the seed.
 */
package com.syretor.address.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.MaterialSpinner;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Iterator;

/**
 * A shop's manager opens the profile settings from the drawer, changes the name after
 * leaving the email as it was, and moves the profile to a city the server added.
 */
@RunWith(AppTestRunner.class)
public class FragmentProfileSettingTest {

    @Test
    public void onlyTheChangedValueIsSavedAndTheChosenCityIsKept() throws Exception {
        StandIns.start();
        JSONObject maryam = StandIns.store().find("users", 2);
        // Copies the row through its JSON text, so the snapshot keeps the old values while the
        // live row changes.
        JSONObject before = new JSONObject(maryam.toString());
        // a city listed after the five of the shipped database, so its place is not its id
        JSONObject karaj = StandIns.store().insert("cities", new JSONObject().put("id", 9).put("title", "کرج"));
        try {
            // Signs in as seeded user 2, the row fetched above.
            ActivityMain main = AppHost.startSignedIn("09122222222", "654321");
            AppHost.click(main.findViewById(R.id.imgProfileSetting));
            AppHost.run(100);
            AppHost.tapOnScreen(G.resources.getString(R.string.menu_profile_setting));
            AppHost.run(300);
            View page = AppHost.screen().getView();

            // Opens the email editor and cancels it, so the later email asserts show that
            // cancelling saved nothing.
            AppHost.tap(page, "Email");
            AppHost.run(100);
            AppHost.tapOnScreen("Cancel");
            AppHost.tap(page, "Name");
            AppHost.run(100);
            // The name editor is a dialog fragment, so its field is found through the fragment
            // manager by its tag.
            DialogFragment name = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogEditName");
            AppHost.type(name.getDialog().findViewById(R.id.edtName), "مریم احمدی نیا");
            AppHost.tapOnScreen("Submit");
            AppHost.settle();
            assertEquals("مریم احمدی نیا", maryam.getString("name"));
            assertEquals("مریم احمدی نیا", text(page, R.id.txtName));
            // The email must still be the seeded one in both the preferences and the label, even
            // though its editor was opened.
            assertEquals("maryam@example.com", AppPreferences.get(Enums.PreferencesKey.EMAIL, ""));
            assertEquals("maryam@example.com", text(page, R.id.txtEmail));

            AppHost.tap(page, "City");
            AppHost.run(300);
            // The city picker is a separate screen, so its view is read again after the tap.
            View cities = AppHost.screen().getView();
            ((MaterialSpinner) cities.findViewById(R.id.spinnerCity)).setSelection(6);
            AppHost.tap(cities, "Submit");
            AppHost.settle();
            // Spinner position 6 is expected to save id 9, which shows that the id is taken from
            // the chosen row and not from its position.
            assertEquals(9, maryam.getInt("city_id"));
            assertEquals(9, AppPreferences.get(Enums.PreferencesKey.USER_CITY_ID, 0));
            // Submitting the city returns to the settings screen, and the city label shows the new
            // title.
            assertTrue(AppHost.screen() instanceof FragmentProfileSetting);
            assertEquals("کرج", text(AppHost.screen().getView(), R.id.txtCity));
        } finally {
            // Writes back every key the snapshot had, so the name and city_id are reset on the
            // shared row.
            for (Iterator<String> keys = before.keys(); keys.hasNext(); ) {
                String key = keys.next();
                maryam.put(key, before.get(key));
            }
            // Removes the inserted city object from the rows list.
            StandIns.store().rows("cities").remove(karaj);
        }
    }

    /**
     * Reads the label with the given id under the view as a plain string.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
