/*
 * Tests sign-up as a guest and account activation with the code the server sends. openForm reaches
 * the form through the drawer's panel and the sign-in screen's link, and signUp fills it in and
 * returns the activation dialog found by its tag. Tests read the generated verification code and
 * the verified flag straight from the users rows in StandIns.store(), found by mobile. start
 * clears the pending-sign-up and resend-suspension preferences so that no earlier test's state
 * changes the screen that opens. The resend countdown only moves after AppHost.startServices(), so
 * the resend test starts services right after signing up.
 */
package com.syretor.address.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.custom_view.MaterialSpinner;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.receiver.IncomingSmsTest;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A guest signs up from the drawer's panel through the sign-in screen's link, and activates
 * the account with the code the server sent by SMS.
 */
@RunWith(AppTestRunner.class)
public class FragmentSignUpTest {

    @Test
    public void theTypedCodeActivatesTheNewAccountAndSignsItIn() throws Exception {
        ActivityMain main = start();
        // what a manager's log-out leaves behind
        AppPreferences.set(Enums.PreferencesKey.HAS_MARKET, true);
        AppPreferences.set(Enums.PreferencesKey.PHOTO, "http://127.0.0.1/manager.jpg");

        DialogFragment activation = signUp(main, "09127000001");
        // Types the code the server stored for this mobile, so the activation can only succeed
        // through the real check.
        AppHost.type(activation.getDialog().findViewById(R.id.edtActivationCode), user("09127000001").getString("verification_code"));
        AppHost.tapOnScreen("Activate");
        AppHost.settle();

        assertTrue(user("09127000001").getBoolean("is_verified"));
        assertTrue(AppHost.screen() instanceof FragmentHome);
        assertFalse(AppPreferences.get(Enums.PreferencesKey.IS_PENDING_SIGN_UP, true));
        // signUp chose spinner position 2, and the activated profile is expected to hold city id
        // 2.
        assertEquals(2, AppPreferences.get(Enums.PreferencesKey.USER_CITY_ID, 0));
        // the drawer of a signed-in user without a shop
        assertEquals("Sara", text(main, R.id.txtUserName));
        // A signed-in user without a shop sees the panel with the signed_in_panel text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ripplePanel).getVisibility());
        assertEquals(G.resources.getString(R.string.signed_in_panel), text(main, R.id.txtPanel));
        assertEquals("", AppPreferences.get(Enums.PreferencesKey.PHOTO, "-"));
    }

    @Test
    public void theFormChecksEachFieldBeforeAnythingIsSent() throws Exception {
        ActivityMain main = start();
        View form = openForm(main);
        ((MaterialSpinner) form.findViewById(R.id.spinnerCity)).setSelection(0);

        // Each row holds name, mobile, email, password and the name of the expected error string.
        // Every pass retypes all four fields, so each row fixes the previous row's fault and
        // exposes the next one. A null row gets no message check here; its short password is
        // checked after the city is chosen.
        String[][] steps = {
                {"", "", "", "", "error_empty_name_last_name"},
                {"Sara", "0912700", "", "", "error_mobile_number"},
                {"Sara", "09127000002", "sara@", "", "error_email"},
                {"Sara", "09127000002", "sara@example.com", "12345", null},
        };
        for (String[] step : steps) {
            AppHost.type(form.findViewById(R.id.edtName), step[0]);
            AppHost.type(form.findViewById(R.id.edtMobileNumber), step[1]);
            AppHost.type(form.findViewById(R.id.edtEmail), step[2]);
            AppHost.type(form.findViewById(R.id.edtPassword), step[3]);
            AppHost.tap(form, "Sign Up");
            if (step[4] != null)
                assertNotNull(step[4], AppHost.shown(form, G.resources.getString(G.resources.getIdentifier(step[4], "string", G.context.getPackageName()))));
        }
        // no city chosen
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtCityError).getVisibility());

        ((MaterialSpinner) form.findViewById(R.id.spinnerCity)).setSelection(1);
        // Choosing position 1 gives the form a city, so the city error hides.
        AppHost.run(100);
        AppHost.tap(form, "Sign Up");
        assertEquals(View.INVISIBLE, form.findViewById(R.id.txtCityError).getVisibility());
        // A five-character password such as "12345" is refused as too short.
        assertNotNull(AppHost.shown(form, G.resources.getString(R.string.error_min_password_size)));

        // After 500 ms there is still no user with this mobile and no activation dialog, so the
        // refusals sent nothing to the server.
        AppHost.run(500);
        assertNull(user("09127000002"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialogSignUpActivation"));
    }

    @Test
    public void aWrongCodeKeepsResendOffUntilTheCountdownEndsThenResendSendsANewCode() throws Exception {
        ActivityMain main = start();
        DialogFragment activation = signUp(main, "09127000003");
        // Starts the services so the resend countdown advances with AppHost.run.
        AppHost.startServices();
        // Keeps the first code to prove later that resending replaced it.
        String first = user("09127000003").getString("verification_code");

        AppHost.type(activation.getDialog().findViewById(R.id.edtActivationCode), "00000");
        AppHost.tapOnScreen("Activate");
        AppHost.settle();
        assertFalse(user("09127000003").getBoolean("is_verified"));
        CustomRaisedButtonMatchParent resend = (CustomRaisedButtonMatchParent) activation.getDialog().findViewById(R.id.btnResend);
        // A wrong code leaves the account unverified and the resend button disabled while the
        // countdown runs.
        assertFalse(resend.isEnable());

        // After 60 000 ms the resend suspension flag is cleared.
        AppHost.run(60_000);
        assertFalse(AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_RESEND_ACTIVATION, true));
        AppHost.tap(resend, G.resources.getString(R.string.btn_resend));
        AppHost.run(100);
        // Resend asks for confirmation in a second dialog before it posts.
        AppHost.tapOnScreen(G.resources.getString(R.string.dialog_resend_submit));
        AppHost.settle();

        // Resending stores a new code, opens a new activation dialog instance, and starts the
        // suspension again with resend disabled.
        assertNotEquals(first, user("09127000003").getString("verification_code"));
        DialogFragment again = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogSignUpActivation");
        assertNotEquals(activation, again);
        assertTrue(AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_RESEND_ACTIVATION, false));
        assertFalse(((CustomRaisedButtonMatchParent) again.getDialog().findViewById(R.id.btnResend)).isEnable());
    }

    @Test
    public void aCodeSmsBeforeTheFormIsSentLeavesTheFormOpen() throws Exception {
        ActivityMain main = start();
        openForm(main);
        // Answers the permission prompts so the broadcast below can reach the app's receiver.
        AppHost.answerPermissions(main);

        main.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{IncomingSmsTest.deliverPdu("Your code is 48271")}).putExtra("format", "3gpp"));
        // An SMS that carries a code while no activation is pending leaves the sign-up form on
        // screen.
        AppHost.settle();

        assertTrue(AppHost.screen() instanceof FragmentSignUp);
    }

    private static ActivityMain start() throws Exception {
        // Both flags are reset so that no dialog or suspension left by an earlier test shows up.
        AppPreferences.set(Enums.PreferencesKey.IS_PENDING_SIGN_UP, false);
        AppPreferences.set(Enums.PreferencesKey.IS_SUSPENDING_RESEND_ACTIVATION, false);
        return AppHost.startAsGuest();
    }

    /** Opens the sign-up form from the drawer's panel and the sign-in screen's link. */
    private static View openForm(ActivityMain main) throws Exception {
        // The drawer's panel opens the sign-in screen for a guest, and its link opens the form.
        AppHost.click(main.findViewById(R.id.ripplePanel));
        AppHost.run(100);
        AppHost.tap(AppHost.screen().getView(), "Sign up");
        AppHost.run(300);
        return AppHost.screen().getView();
    }

    /** Opens sign-up from the drawer's panel and the sign-in screen's link and signs up as Sara of Mashhad. */
    private static DialogFragment signUp(ActivityMain main, String mobile) throws Exception {
        View form = openForm(main);
        AppHost.type(form.findViewById(R.id.edtName), "Sara");
        AppHost.type(form.findViewById(R.id.edtMobileNumber), mobile);
        ((MaterialSpinner) form.findViewById(R.id.spinnerCity)).setSelection(2);
        AppHost.type(form.findViewById(R.id.edtPassword), "secret1");
        AppHost.tap(form, "Sign Up");
        AppHost.settle();
        // Returns null if the form did not open the activation dialog.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogSignUpActivation");
    }

    /**
     * Linear scan of the users rows by mobile, using optString so a row without a mobile does not
     * match; returns null when no row matches.
     */
    private static JSONObject user(String mobile) {
        for (JSONObject row : StandIns.store().rows("users"))
            if (row.optString("mobile").equals(mobile))
                return row;
        return null;
    }

    /**
     * Reads a TextView of the activity by id as a string.
     */
    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
