/*
 * Walks a signed-in user from Add market through FragmentSearchMyMarket to FragmentAddNewMarket
 * and then through payment, checking the fields of the new-shop factor. The first test searches,
 * goes back to check that each field keeps its own text, and searches again. It then fills the
 * form, picks one subcategory with FragmentActivateMarketTest's helper, chooses the location on
 * FragmentEditMap and pays for the special plan. The second test pages through the search results,
 * swipes to the end while the server is down, and checks that the page which failed arrives on a
 * later swipe.
 */
package com.syretor.address.fragment.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.view.ViewGroup;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.map.FragmentEditMap;
import com.syretor.address.fragment.search.FragmentSearchMyMarket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A signed-in user looks for their shop, then registers it as a new one, from the launcher.
 */
@RunWith(AppTestRunner.class)
public class FragmentAddNewMarketTest {

    @Test
    public void registeringANewShopReachesThePaymentPageAndItsUnpaidAnswer() throws Exception {
        ActivityMain main = AppHost.startAsGuest();
        AppHost.signIn(main, "09122222222", "654321");

        AppHost.click(main.findViewById(R.id.layoutAddMarket));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentSearchMyMarket);
        AppHost.type(main.findViewById(R.id.edtName), "کافه");
        AppHost.type(main.findViewById(R.id.edtMobileNumber), "021330000");
        AppHost.click(main.findViewById(R.id.btnSearch));
        AppHost.runUntil(() -> AppHost.shown(main.getWindow().getDecorView(), "کافه گلستان") != null);
        // back on the search, each field keeps its own text, and the search finds the shops again
        main.onBackPressed();
        AppHost.run(100);
        // If the two fields' text were swapped or cleared, these checks would fail.
        assertEquals("کافه", field(main, R.id.edtName));
        assertEquals("021330000", field(main, R.id.edtMobileNumber));
        AppHost.click(main.findViewById(R.id.btnSearch));
        AppHost.runUntil(() -> AppHost.shown(main.getWindow().getDecorView(), "کافه گلستان") != null);

        AppHost.click(main.findViewById(R.id.btnNewMarket));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentAddNewMarket);
        AppHost.type(main.findViewById(R.id.edtShopTitle), "نانوایی سنگک");
        AppHost.type(main.findViewById(R.id.edtAddress), "خیابان 12");
        AppHost.type(main.findViewById(R.id.edtPhone), "02133000099");
        // Category row 0, subcategory row 0: one category, which the image container check below
        // counts.
        FragmentActivateMarketTest.chooseSubCategories(main, 0, 0);

        // the location, chosen on the map; Submit brings the form back as it was, with the snack
        AppHost.click(main.findViewById(R.id.btnSelectLocation));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentEditMap);
        // The test runs 600 ms on the map screen and presses Submit without moving the map.
        AppHost.run(600);
        AppHost.click(main.findViewById(R.id.btnSubmit));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentAddNewMarket);
        AppHost.run(100);
        assertNotNull(AppHost.shown(main.getWindow().getDecorView(), "موقعیت فروشگاه ثبت شد"));
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        // The city count is read straight from the local database, which is opened and closed
        // around the call.
        int cities = dataBaseHelper.getCities().size();
        dataBaseHelper.close();
        // The spinner holds one entry more than the database's cities: with N cities, N + 1
        // entries.
        assertEquals(cities + 1, ((Spinner) main.findViewById(R.id.spinnerCity)).getAdapter().getCount());
        // One image for the one category chosen above.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.layoutCategoryImageContainer)).getChildCount());

        // Waits for the plans box to show before clicking the special plan.
        AppHost.runUntil(() -> main.findViewById(R.id.layoutPackages).isShown());
        AppHost.click(main.findViewById(R.id.rippleSpecial));
        FragmentActivateMarketTest.acceptRulesAndPay();

        JSONObject factor = FragmentActivateMarketTest.lastFactor();
        assertEquals("NewMarket", factor.getString("payment_type"));
        assertEquals("نانوایی سنگک", factor.getString("title"));
        // The special plan's price for the chosen subcategory.
        assertEquals("150000", factor.getString("price"));
        // The latitude chosen on the map, within 1e-6. It equals the route start expected in
        // FragmentMapNavigationTest.
        assertEquals(30.2839, factor.getDouble("latitude"), 1e-6);
        assertEquals(G.resources.getString(R.string.dialog_failure_payment_message), AppHost.returnFromPaymentPage(main));
    }

    private static String field(ActivityMain main, int id) {
        // The fields are CustomViewInputText, so their text is read through its own getText.
        return ((CustomViewInputText) main.findViewById(id)).getText();
    }

    /** A page of the found shops that failed comes on the next swipe. */
    @Test
    public void aPageOfFoundShopsThatFailedComesOnTheNextSwipe() throws Exception {
        ActivityMain main = AppHost.startAsGuest();
        AppHost.signIn(main, "09122222222", "654321");
        AppHost.click(main.findViewById(R.id.layoutAddMarket));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentSearchMyMarket);
        AppHost.type(main.findViewById(R.id.edtName), "کافه");
        AppHost.click(main.findViewById(R.id.btnSearch));
        AppHost.runUntil(() -> AppHost.shown(main.getWindow().getDecorView(), "کافه گلستان") != null);
        // The results are read from recyclerMarkets after the keyword is tapped.
        AppHost.tap(main.findViewById(R.id.layoutKeywordContainer), "کافه");
        AppHost.settle();
        RecyclerView shops = (RecyclerView) main.findViewById(R.id.recyclerMarkets);
        // A full page of ten shows that more pages exist.
        assertEquals(10, shops.getAdapter().getItemCount());

        AppHost.swipeToEndWithTheServerDown(shops);
        AppHost.swipeUntilMoreThan(shops, 10);
        // The expected 12 means the page that failed brought two more shops when it came on the
        // later swipe.
        assertEquals(12, shops.getAdapter().getItemCount());
    }
}
