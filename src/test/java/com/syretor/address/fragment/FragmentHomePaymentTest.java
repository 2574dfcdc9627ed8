package com.syretor.address.fragment;

import static org.junit.Assert.assertEquals;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer the home screen gives when the user comes back from the payment page: only a factor
 * the server says is paid ("OK") is paid, and only the home screen shown gives one. The stand-in
 * leaves every factor unpaid; only this test marks one paid. The answer says so in words, with an
 * OK button that closes it.
 */
@RunWith(AppTestRunner.class)
public class FragmentHomePaymentTest {

    private final List<JSONObject> factors = new ArrayList<>();

    @Test
    public void onlyAFactorPaidOkGetsThePaidAnswer() throws Exception {
        ActivityMain main = AppHost.startAsGuest();
        try {
            assertEquals("Your payment is done. Thank you.", answer(main, "OK"));
            // a screen over the paid factor's home, which the next payment brings back a moment
            ((FragmentHome) AppHost.screen()).fabText.performClick();
            AppHost.run(100);
            assertEquals("The payment was not completed.", answer(main, "NotPayed"));
            assertEquals(G.resources.getString(R.string.dialog_failure_payment_message), answer(main, "NOK"));
        } finally {
            StandIns.store().rows("factors").removeAll(factors);
        }
    }

    private String answer(ActivityMain main, String status) throws Exception {
        JSONObject factor = StandIns.store().insert("factors", new JSONObject().put("payment_status", status).put("price", "30000"));
        factors.add(factor);
        Common.showPaymentGetway(factor.getInt("id"));
        AppHost.settle();
        String answer = AppHost.returnFromPaymentPage(main);
        AppHost.tap(((android.support.v4.app.DialogFragment) ActivityMain.fragmentManager.findFragmentByTag("dialogMessage")).getView(), "OK");
        AppHost.run(100);
        return answer;
    }
}
