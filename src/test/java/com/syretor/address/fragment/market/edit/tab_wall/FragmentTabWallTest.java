/*
 * Covers a shop whose special_status is Expired. The test inserts the shop for user 2, signs in,
 * finds the shop by name and waits for the profile editor with its credit layout shown. It checks
 * the expiry message and the hidden special layout, then buys special status again. It checks that
 * the new factor belongs to the shop and that returning from the payment page reports failure. The
 * finally block removes the inserted shop whatever happens.
 */
package com.syretor.address.fragment.market.edit.tab_wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.fragment.market.FragmentActivateMarketTest;
import com.syretor.address.fragment.market.FragmentMyMarketsTest;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.standin.StandIns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The owner of a shop whose special status has expired buys it again, from the launcher.
 */
@RunWith(AppTestRunner.class)
public class FragmentTabWallTest {

    @Test
    public void anExpiredSpecialShopIsBoughtAgainUnpaid() throws Exception {
        StandIns.start();
        JSONObject shop = StandIns.store().insert("shops", new JSONObject().put("city_id", 1).put("user_id", 2)
                .put("title", "قنادی ستاره").put("latitude", "35.6900").put("longitude", "51.3900")
                .put("subcategories", new JSONArray().put(3)).put("special_status", "Expired"));
        try {
            ActivityMain main = AppHost.startAsGuest();
            AppHost.signIn(main, "09122222222", "654321");
            FragmentActivateMarketTest.openShopFoundByName(main, "قنادی ستاره");
            // The null check comes first because the credit layout may not be in the view tree
            // when the editor first appears.
            AppHost.runUntil(() -> AppHost.screen() instanceof FragmentEditMarketProfile && main.findViewById(R.id.layoutCredit) != null
                    && main.findViewById(R.id.layoutCredit).isShown());

            assertNotNull(AppHost.shown(main.findViewById(R.id.layoutCredit), "The shop's special status has expired."));
            assertFalse(main.findViewById(R.id.layoutSpecial).isShown());
            AppHost.click(main.findViewById(R.id.layoutCredit).findViewById(R.id.btnSubmit));
            FragmentMyMarketsTest.paySpecial();
            // The insert gave the shop its id, and the last payment factor must carry the same id.
            assertEquals(shop.getInt("id"), FragmentActivateMarketTest.lastFactor().getInt("shop_id"));
            assertEquals(G.resources.getString(R.string.dialog_failure_payment_message), AppHost.returnFromPaymentPage(main));
        } finally {
            StandIns.store().rows("shops").remove(shop);
        }
    }
}
