package com.syretor.address.fragment;

import static org.junit.Assert.assertEquals;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The answer the home screen gives when the user comes back from the payment page: only a factor
 * the server says is paid ("OK") is paid. The stand-in leaves every factor unpaid; only this test
 * marks one paid. The answer says so in words, with an OK button that closes it.
 */
@RunWith(AppTestRunner.class)
public class FragmentHomePaymentTest {

    @Test
    public void onlyAFactorPaidOkGetsThePaidAnswer() throws Exception {
        StandIns.start();
        AppPreferences.set(Enums.PreferencesKey.CITY_ID, 1);
        DataBaseHelper.copyDataBase();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AppHost.run(100);

        assertEquals("Your payment is done. Thank you.", answer(main, "OK"));
        assertEquals("The payment was not completed.", answer(main, "NotPayed"));
        assertEquals(G.resources.getString(R.string.dialog_failure_payment_message), answer(main, "NOK"));
    }

    private static String answer(ActivityMain main, String status) throws Exception {
        JSONObject factor = StandIns.store().insert("factors", new JSONObject().put("payment_status", status).put("price", "30000"));
        try {
            Common.showPaymentGetway(factor.getInt("id"));
            AppHost.run(100);
            String answer = AppHost.returnFromPaymentPage(main);
            AppHost.tap(((android.support.v4.app.DialogFragment) ActivityMain.fragmentManager.findFragmentByTag("dialogMessage")).getView(), "OK");
            AppHost.run(100);
            return answer;
        } finally {
            StandIns.store().rows("factors").remove(factor);
        }
    }
}
