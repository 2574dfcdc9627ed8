/*
 * Starts the main activity as a guest before each test and opens a shop's page by different
 * routes. The routes are the home screen list, the followed-shops drawer entry, a scanned code
 * handed back as an activity result, and a notification intent. The tests check what a guest may
 * see, and cover following, unfollowing, messaging, sharing and downloading the attachment. The
 * helpers shown and openCard use runUntil to wait for the page and the list to load. The @After
 * hook clears follows and messages and drops shop 1's file, so each test starts from the same
 * store.
 */
package com.syretor.address.fragment.market.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.fragment.market.view.tab_product.FragmentTabProducts;
import com.syretor.address.fragment.user.FragmentFollowedMarket;
import com.syretor.address.qrcode.zxing.integrator.IntentIntegrator;
import com.syretor.address.standin.StandIns;
import com.syretor.address.standin.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * A shop's page, opened from the home screen's top ten, the followed shops, a
 * scanned QR code or a push; what a guest and a signed-in user may do there.
 */
@RunWith(AppTestRunner.class)
public class FragmentViewMarketProfileTest {

    /**
     * The store is taken once per test, so tests insert and read its rows directly.
     */
    private Store store;
    private ActivityMain main;

    @Before
    public void start() throws Exception {
        main = AppHost.startAsGuest();
        store = StandIns.store();
    }

    @After
    public void forget() {
        store.rows("follows").clear();
        store.rows("messages").clear();
        // Only the first test sets shop 1's file. Removing it here keeps the attachment out of the
        // other tests.
        store.find("shops", 1).remove("file");
    }

    @Test
    public void aGuestOpensAShopFromTheTopTenReadsItsNewsSharesItAndDownloadsItsAttachment() throws Exception {
        String menu = StandIns.filesUrl() + "Address/public/app/shop/1/menu.pdf";
        store.find("shops", 1).put("file", menu);
        openCard(R.id.recyclerShops, "کافه نادری");
        FragmentViewMarketProfile shop = shown();
        assertEquals("کافه نادری", shop.ui.txtShopTitle.getText().toString());
        // A guest gets neither the follow view nor the message icon.
        assertEquals(View.GONE, shop.ui.followView.getVisibility());
        assertEquals(View.GONE, shop.ui.imgMessage.getVisibility());

        // the news without a photo shows its text and no picture
        AppHost.tap(shop.ui.tabLayout, "Ads");
        AppHost.runUntil(() -> AppHost.shown(shop.ui.viewPager, "منوی پاییزه آماده شد") != null);
        assertEquals(View.GONE, AppHost.row((ViewGroup) shop.fragmentTabAds.getView().findViewById(R.id.recyclerAds), "منوی پاییزه آماده شد").findViewById(R.id.imgAd).getVisibility());

        AppHost.click(shop.ui.imgShare);
        // Sharing starts an activity, which the shadow application records; getNextStartedActivity
        // returns it.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market.html#"));

        AppHost.tap(shop.ui.tabLayout, "Wall");
        AppHost.run(200);
        AppHost.click(shop.fragmentTabWall.getView().findViewById(R.id.rippleAttachment));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download queued, which is the attachment.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(menu, request.getUri().toString());
        // The download goes to G.DIR_FINAL, named after the last part of its URL: menu.pdf.
        assertEquals(new File(G.DIR_FINAL, "menu.pdf").getPath(), request.getDestination().getPath());
    }

    @Test
    public void aScannedCodeOpensTheShopAndFollowsIt() throws Exception {
        AppHost.signIn(main, "09122222222", "654321");
        scan("1");
        assertEquals(1, shown().getMarketId());
        // The test waits for a follow row for user 2 and shop 1 to appear after the page shows.
        AppHost.runUntil(() -> follow(2, 1) != null);
        assertNotNull(follow(2, 1));
    }

    @Test
    public void aGuestsScanFollowsNothingAndAnInactiveShopSaysSo() throws Exception {
        // Shop 28 is one that the page reports as inactive.
        scan("28");
        AppHost.runUntil(() -> AppHost.shown(AppHost.screen().getView(), "This shop is inactive") != null);
        assertNotNull(AppHost.shown(AppHost.screen().getView(), "This shop is inactive"));

        scan("1");
        assertEquals(1, shown().getMarketId());
        AppHost.run(500);
        // A guest's scan must not try to follow. After half a second there is no error snack, no
        // follow row, and the follow view is hidden.
        assertNull(AppHost.shown(main.getWindow().getDecorView(), "Something went wrong, try again"));
        assertTrue(store.rows("follows").isEmpty());
        assertEquals(View.GONE, ((FragmentViewMarketProfile) AppHost.screen()).ui.followView.getVisibility());
    }

    @Test
    public void aFollowedShopOpensFollowedAndIsUnfollowedAndMessaged() throws Exception {
        // The follow row exists before sign-in, so the followed list and the page's follow state
        // both come from the store.
        store.insert("follows", new JSONObject().put("user_id", 2).put("shop_id", 1));
        AppHost.signIn(main, "09122222222", "654321");
        AppHost.openDrawer(main);
        AppHost.tapDrawerItem(main, "Followed shops");
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentFollowedMarket);
        openCard(R.id.recyclerMarkets, "کافه نادری");
        FragmentViewMarketProfile shop = shown();
        assertTrue(shop.ui.followView.getIsFollow());

        AppHost.click(shop.ui.followView);
        AppHost.runUntil(() -> follow(2, 1) == null);
        assertNull(follow(2, 1));
        // Removing the only follower leaves zero, the count the follow view now holds.
        assertEquals(0, shop.ui.followView.getFollowers());

        AppHost.click(shop.ui.imgMessage);
        AppHost.run(100);
        // The message dialog is found by its tag in the activity's fragment manager.
        View dialog = main.getSupportFragmentManager().findFragmentByTag("dialogMessageToMarket").getView();
        AppHost.type(dialog.findViewById(R.id.edtMessage), "ساعت کاری جمعه؟");
        AppHost.click(dialog.findViewById(R.id.btnSubmit));
        AppHost.runUntil(() -> !store.rows("messages").isEmpty());
        assertEquals("ساعت کاری جمعه؟", store.rows("messages").get(0).optString("message"));
    }

    @Test
    public void aPushOpensTheShopOnItsProductsTabStyledAsCurrentUnderItsPlan() throws Exception {
        // the tap on a push about shop 2's price list; shop 2's Normal plan has no products
        Robolectric.buildActivity(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra("notification", true).putExtra("target", Enums.NotificationTarget.PRICE_LIST.getValue())
                .putExtra("shop_id", 2)).setup();
        // The PRICE_LIST target with shop_id 2 is expected to open shop 2's page on its products
        // tab, as the next check asserts.
        FragmentViewMarketProfile shop = shown();
        TabLayout tabs = shop.ui.tabLayout;
        int current = shop.ui.viewPager.getCurrentItem();
        assertTrue(shop.adapter.getItem(current) instanceof FragmentTabProducts);
        // The last tab is Wall. The current tab's color differs from Wall's while tab 0 shares it,
        // so only the selected tab is colored differently.
        assertEquals("Wall", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        assertNotEquals(color(tabs, current), color(tabs, tabs.getTabCount() - 1));
        assertEquals(color(tabs, 0), color(tabs, tabs.getTabCount() - 1));
        // Shop 2's plan lacks products, so the tab shows the inactive-feature message.
        assertNotNull(AppHost.shown(shop.ui.viewPager, G.resources.getString(R.string.error_code_inactive_feature)));
    }

    private static int color(TabLayout tabs, int position) {
        // Each tab's custom view is cast to a TextView, whose text color tells the selected tab
        // from the others.
        return ((TextView) tabs.getTabAt(position).getCustomView()).getCurrentTextColor();
    }

    /** Taps the card of the shop with the title in the screen's list of shops. */
    private static void openCard(int listId, String title) throws Exception {
        AppHost.runUntil(() -> AppHost.shown(AppHost.screen().getView(), title) != null);
        // Clicks the rippleRoot of the row holding the title, not the title's text view.
        AppHost.click(AppHost.row((ViewGroup) AppHost.screen().getView().findViewById(listId), title).findViewById(R.id.rippleRoot));
    }

    /** The scanner app answers the drawer's scan with the code's content. */
    private void scan(String contents) throws Exception {
        AppHost.click(main.findViewById(R.id.rippleQRCodeScanner));
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // Hands the activity the scanner's result directly, with the code in SCAN_RESULT under the
        // integrator's request code.
        shadowOf(main).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents));
        AppHost.run(100);
    }

    /** The shop's page once its information has come. */
    private static FragmentViewMarketProfile shown() throws Exception {
        // The adapter is set only once the shop's information has come. The extra 200 ms lets the
        // tabs fill before the page is returned.
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentViewMarketProfile
                && ((FragmentViewMarketProfile) AppHost.screen()).adapter != null);
        AppHost.run(200);
        return (FragmentViewMarketProfile) AppHost.screen();
    }

    private JSONObject follow(int userId, int shopId) {
        for (JSONObject follow : store.rows("follows"))
            if (follow.optInt("user_id") == userId && follow.optInt("shop_id") == shopId)
                return follow;
        return null;
    }
}
