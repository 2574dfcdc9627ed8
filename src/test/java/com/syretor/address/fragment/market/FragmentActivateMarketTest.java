/*
 * Covers claiming a shop that has no owner, and the plan prices shown during the claim. A
 * signed-in user finds the shop with the text search, opens FragmentDeActiveMarket, goes on to
 * FragmentActivateMarket, picks subcategories in the category dialog and a plan, ticks the rules
 * and pays. The factor row that the StandIns store receives is then checked field by field. The
 * static helpers are shared with the other shop tests. acceptRulesAndPay must follow a plan click:
 * it looks up the dialog tagged dialogPaymentRules, and calling getView on a missing fragment
 * throws a NullPointerException.
 */
package com.syretor.address.fragment.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.model.MarketItem;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * A signed-in user claims an ownerless shop, from the launcher, against the stand-ins.
 */
@RunWith(AppTestRunner.class)
public class FragmentActivateMarketTest {

    @Test
    public void claimingAnOwnerlessShopReachesThePaymentPageAndItsUnpaidAnswer() throws Exception {
        ActivityMain main = AppHost.startAsGuest();
        AppHost.signIn(main, "09121111111", "123456");

        // the shop, found by its name: no owner, so its page offers to claim it
        openShopFoundByName(main, "کافه گلستان");
        // Waits until the screen is FragmentDeActiveMarket and its Activate button is enabled, not
        // merely present.
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentDeActiveMarket && main.findViewById(R.id.rippleActivate).isEnabled());
        // the page shows the shop on its map
        AppHost.runUntil(() -> ((ViewGroup) main.findViewById(R.id.layoutDeActiveMarketMapContainer)).getChildCount() > 0);
        AppHost.click(main.findViewById(R.id.rippleActivate));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentActivateMarket);

        // Category row 0, subcategory rows 0 and 2.
        chooseSubCategories(main, 0, 0, 2);
        // then the whole second category, its subcategories shown: each is listed once
        chooseSubCategories(main, 1, -1);
        // The regular plan's price for the chosen subcategories, with the unit text after the
        // number.
        assertEquals("200000 تومان", ((TextView) main.findViewById(R.id.txtPlanNormalPrice)).getText().toString());
        AppHost.click(main.findViewById(R.id.rippleRegular));
        acceptRulesAndPay();

        JSONObject factor = lastFactor();
        // Shop id 10 is the shop found by name, and the payment type marks a claim of an existing
        // shop.
        assertEquals(10, factor.getInt("shop_id"));
        assertEquals("ExistMarket", factor.getString("payment_type"));
        // The chosen ids are joined by '-': four in all and none repeated, which the
        // whole-category pick must keep even after its subcategories were shown.
        assertEquals("1-3-4-5", factor.getString("sub_categories"));
        assertEquals("200000", factor.getString("price"));
        // returnFromPaymentPage gives the message shown on return, and an unpaid answer must give
        // the failure text.
        assertEquals(G.resources.getString(R.string.dialog_failure_payment_message), AppHost.returnFromPaymentPage(main));
        // no loading dialog is left over the home screen
        assertNull(ActivityMain.fragmentManager.findFragmentByTag("dialogLoading"));
    }

    @Test
    public void thePriceOfAPlanIsTheSumOfItsPlansForTheChosenSubcategories() throws Exception {
        // The store is started before a row is inserted into it.
        StandIns.start();
        // a second regular plan of the men's clothes subcategory
        JSONObject plan = StandIns.store().insert("plans", new JSONObject().put("shop_subcategory_id", 4)
                .put("type", "Normal").put("plan_feature", "1-2").put("price", "7000"));
        try {
            ActivityMain main = AppHost.startAsGuest();
            // A MarketItem built by hand with id 10, the same shop as in the first test, so the
            // screen opens without the search.
            MarketItem shop = new MarketItem();
            shop.setId(10);
            shop.setTitle("کافه گلستان");
            shop.setAddress("");
            shop.setLatitude("35.6872");
            shop.setLongitude("51.3890");
            FragmentActivateMarket screen = new FragmentActivateMarket();
            screen.setMarketItem(shop);
            ActivityMain.openFragment(screen, true);
            // Waits until the screen is on top and has a view, because the lookups below go
            // through it.
            AppHost.runUntil(() -> AppHost.screen() == screen && screen.getView() != null);

            // no plan without a category, once the plans are in
            AppHost.runUntil(() -> !main.findViewById(R.id.layoutPackages).isShown());
            AppHost.click(main.findViewById(R.id.rippleRegular));
            AppHost.run(100);
            // With no category chosen, picking a plan must not open the rules dialog.
            assertNull(ActivityMain.fragmentManager.findFragmentByTag("dialogPaymentRules"));

            // One subcategory from each of the first two categories.
            chooseSubCategories(main, 0, 0);
            chooseSubCategories(main, 1, 0);
            assertEquals("107000 تومان", ((TextView) main.findViewById(R.id.txtPlanNormalPrice)).getText().toString());
            // The advanced price for the same choice is 300000, which the inserted Normal plan
            // leaves unchanged.
            assertEquals("300000 تومان", ((TextView) main.findViewById(R.id.txtPlanAdvancePrice)).getText().toString());
        } finally {
            // Removes only the inserted plan, whatever the assertions did.
            StandIns.store().rows("plans").remove(plan);
        }
    }

    @Test
    public void aGuestCanNeitherClaimNorRegisterAShop() throws Exception {
        ActivityMain main = AppHost.startAsGuest();
        // A guest who taps Add market stays on FragmentHome and is shown the sign-up message.
        AppHost.click(main.findViewById(R.id.layoutAddMarket));
        AppHost.run(100);
        assertTrue(AppHost.screen() instanceof FragmentHome);
        assertNotNull(AppHost.shown(main.getWindow().getDecorView(), G.resources.getString(R.string.message_please_sign_up)));

        openShopFoundByName(main, "کافه گلستان");
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentDeActiveMarket && AppHost.shown(main.getWindow().getDecorView(), "کافه گلستان") != null);
        // The shop's page counts as up once its name shows, and a guest gets no Activate button.
        assertFalse(main.findViewById(R.id.rippleActivate).isShown());
    }

    /** From the home screen: the text search for the shop's name, and the shop found. */
    public static void openShopFoundByName(ActivityMain main, String name) throws Exception {
        ((FragmentHome) AppHost.screen()).fabText.performClick();
        AppHost.run(100);
        AppHost.type(main.findViewById(R.id.edtSearch), name);
        AppHost.click(main.findViewById(R.id.imgSearch));
        // Waits for the name in the results before clicking.
        AppHost.runUntil(() -> AppHost.shown(main.findViewById(R.id.recyclerMarkets), name) != null);
        // main.findViewById returns the first rippleRoot in the activity's view tree, and the
        // helper takes that to be the found shop's row.
        AppHost.click(main.findViewById(R.id.rippleRoot));
    }

    /** In the category dialog: the subcategories (by row; -1: the whole category) of the category of the row, then Submit. */
    static void chooseSubCategories(ActivityMain main, int categoryRow, int... subCategoryRows) throws Exception {
        AppHost.click(main.findViewById(R.id.rippleCategory));
        AppHost.run(100);
        // The dialog is found by its tag, and getChildAt picks the category by its position among
        // the rows.
        View dialog = ActivityMain.fragmentManager.findFragmentByTag("dialogSelectCategory").getView();
        View category = ((ViewGroup) dialog.findViewById(R.id.layoutCategoryContainer)).getChildAt(categoryRow);
        AppHost.click(category.findViewById(R.id.rippleRoot));
        ViewGroup subCategories = (ViewGroup) category.findViewById(R.id.layoutSubCategoryContainer);
        for (int row : subCategoryRows)
            (row < 0 ? category : subCategories.getChildAt(row)).findViewById(R.id.checkBox).performClick();
        AppHost.click(dialog.findViewById(R.id.btnSubmit));
        AppHost.run(100);
    }

    /** The rules dialog: the box ticked, Pay; runs until the stand-in's factor is answered. */
    static void acceptRulesAndPay() throws Exception {
        AppHost.run(100);
        View rules = ((DialogFragment) ActivityMain.fragmentManager.findFragmentByTag("dialogPaymentRules")).getView();
        rules.findViewById(R.id.checkBox).performClick();
        // Counting the rows before Pay means the wait below ends only on a new factor, not on one
        // left by an earlier test.
        int factors = StandIns.store().rows("factors").size();
        AppHost.click(rules.findViewById(R.id.ripplePay));
        AppHost.runUntil(() -> StandIns.store().rows("factors").size() > factors);
        AppHost.run(500);
    }

    public static JSONObject lastFactor() {
        List<JSONObject> factors = StandIns.store().rows("factors");
        // The newest factor is last in the list; with no rows, get(-1) throws
        // IndexOutOfBoundsException.
        return factors.get(factors.size() - 1);
    }
}
