/*
 * Opens the owner's shop list from the drawer and checks that its count stays the same after
 * opening a shop's edit page and going back. It then buys the special status for one shop from its
 * page. paySpecial presses the dialog's Submit, waits for a new factor row in the StandIns store
 * and checks that it is a Special payment of 30000. It must follow the click that opens the dialog
 * tagged dialogSetSpecial.
 */
package com.syretor.address.fragment.market;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The owner's list of shops, from the drawer; a shop of the list bought special from its page.
 */
@RunWith(AppTestRunner.class)
public class FragmentMyMarketsTest {

    @Test
    public void myShopsListEachShopOnceAfterBackAndOneIsBoughtSpecialUnpaid() throws Exception {
        ActivityMain main = AppHost.startSignedIn("09121111111", "123456");
        AppHost.tapDrawerItem(main, "My shops");
        // The drawer item is tapped and the drawer slid before the wait for the list begins.
        AppHost.slideDrawer(main);
        // The null check comes before getChildCount, so the wait doesn't throw while the container
        // isn't there yet.
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentMyMarkets && shops(main) != null && shops(main).getChildCount() > 0);
        assertEquals(3, shops(main).getChildCount());
        AppHost.click(AppHost.row(shops(main), "پوشاک آریا").findViewById(R.id.btnEditMarket));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentEditMarketProfile);

        main.onBackPressed();
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentMyMarkets && shops(main) != null && shops(main).getChildCount() > 0);
        // Another 300 ms after the rows appear, so rows added late by a second load would be
        // counted too.
        AppHost.run(300);
        // Still three: coming back must not add the shops a second time.
        assertEquals(3, shops(main).getChildCount());

        // the shop is not special: its wall offers to buy it
        AppHost.click(AppHost.row(shops(main), "پوشاک آریا").findViewById(R.id.btnEditMarket));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentEditMarketProfile && main.findViewById(R.id.layoutSpecial) != null
                && main.findViewById(R.id.layoutSpecial).isShown());
        AppHost.click(main.findViewById(R.id.layoutSpecial).findViewById(R.id.btnSubmit));
        paySpecial();
        // The factor is for shop id 2, the shop whose button was clicked.
        assertEquals(2, FragmentActivateMarketTest.lastFactor().getInt("shop_id"));
        assertEquals(G.resources.getString(R.string.dialog_failure_payment_message), AppHost.returnFromPaymentPage(main));
    }

    private static ViewGroup shops(ActivityMain main) {
        return (ViewGroup) main.findViewById(R.id.layoutMarketContainer);
    }

    /** The special dialog's Pay; runs until the stand-in's factor for it is answered. */
    public static void paySpecial() throws Exception {
        AppHost.run(100);
        View dialog = ((DialogFragment) ActivityMain.fragmentManager.findFragmentByTag("dialogSetSpecial")).getView();
        // Counting before Submit means the wait ends only on a new factor.
        int factors = StandIns.store().rows("factors").size();
        AppHost.click(dialog.findViewById(R.id.btnSubmit));
        AppHost.runUntil(() -> StandIns.store().rows("factors").size() > factors);
        AppHost.run(500);
        JSONObject factor = FragmentActivateMarketTest.lastFactor();
        assertEquals("Special", factor.getString("payment_type"));
        assertEquals("30000", factor.getString("price"));
    }
}
