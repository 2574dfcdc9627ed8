/*
 * Covers sign-in and the forgotten-password request on the guest's sign-in screen. A sent request
 * sets a preference flag that blocks a second request until a three-minute countdown ends. start
 * clears that flag before each launch so the first request in each test goes through.
 * forgetPassword opens the sign-in screen when it is not showing, fills in the dialog and sends
 * it. The countdown only moves once AppHost.startServices() has run, which the second test calls
 * before the blocked request.
 */
package com.syretor.address.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import com.syretor.address.fragment.FragmentHome;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A user signs in on the sign-in screen, and asks for a forgotten password, which can be
 * asked again only after a cooldown.
 */
@RunWith(AppTestRunner.class)
public class FragmentSignInTest {

    @Test
    public void aForgottenPasswordIsSentThenTheUserSignsIn() throws Exception {
        ActivityMain main = start();
        DialogFragment forget = forgetPassword(main, "09121111111");
        // A request that goes through closes the dialog and turns on the suspension flag.
        assertFalse(forget.isAdded());
        assertTrue(AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_FORGET_PASSWORD, false));

        // Signing in works even while the password request is suspended.
        AppHost.signIn(main, "09121111111", "123456");

        assertTrue(AppHost.screen() instanceof FragmentHome);
        assertTrue(AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false));
        // Seeded user 1 is the one with this mobile and password.
        assertEquals(1, AppPreferences.get(Enums.PreferencesKey.USER_ID, 0));
        assertEquals("علی رضایی", ((android.widget.TextView) main.findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnotherPasswordRequestWaitsForTheCooldown() throws Exception {
        ActivityMain main = start();
        AppHost.signIn(main, "09121111111", "654321");
        // A wrong password keeps the sign-in screen, leaves IS_LOGIN false and shows the text of
        // error code 9.
        assertTrue(AppHost.screen() instanceof FragmentSignIn);
        assertFalse(AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, true));
        assertNotNull(AppHost.shown(main.getWindow().getDecorView(), G.resources.getString(R.string.error_code_9)));

        // This first request starts the suspension, and the services started next let the
        // countdown run.
        forgetPassword(main, "09121111111");
        AppHost.startServices();
        DialogFragment again = forgetPassword(main, "09121111111");
        // After one second of the three minutes, the button title reads 02:5x, meaning between
        // 2:50 and 2:59 are left.
        AppHost.run(1_000);
        CustomRaisedButtonMatchParent send = (CustomRaisedButtonMatchParent) again.getDialog().findViewById(R.id.btnSubmit);
        // still open: the request waits
        assertTrue(again.isAdded());
        assertFalse(send.isEnable());
        // the countdown of the three minutes
        assertTrue(((android.widget.TextView) send.findViewById(R.id.c_txtTitle)).getText().toString().startsWith("02:5"));

        // Advancing 180 000 ms, which is three minutes, ends the countdown and clears the flag.
        AppHost.run(180_000);
        assertFalse(AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_FORGET_PASSWORD, true));
        // With the countdown over, the same dialog's send button goes through, closes it and
        // starts a new suspension.
        AppHost.tap(send, G.resources.getString(R.string.btn_send));
        AppHost.run(100);
        assertFalse(again.isAdded());
        assertTrue(AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_FORGET_PASSWORD, false));
    }

    private static ActivityMain start() throws Exception {
        // Resets the flag so a suspension saved by an earlier test does not block this test's
        // first request.
        AppPreferences.set(Enums.PreferencesKey.IS_SUSPENDING_FORGET_PASSWORD, false);
        return AppHost.startAsGuest();
    }

    /** On the sign-in screen (opened from the drawer's panel when not shown), asks for the password. */
    private static DialogFragment forgetPassword(ActivityMain main, String mobile) throws Exception {
        // The sign-in screen is reached through the drawer's panel only when another screen is
        // showing.
        if (!(AppHost.screen() instanceof FragmentSignIn))
            AppHost.click(main.findViewById(R.id.ripplePanel));
        AppHost.run(100);
        AppHost.tap(AppHost.screen().getView(), "Forget Password");
        AppHost.run(100);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogForgetPassword");
        View form = dialog.getDialog().getWindow().getDecorView();
        AppHost.type(form.findViewById(R.id.edtMobileNumber), mobile);
        AppHost.click(form.findViewById(R.id.btnSubmit));
        AppHost.settle();
        return dialog;
    }
}
