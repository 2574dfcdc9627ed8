/*
 * Signs in, opens Offers from the drawer and waits until the seeded offer's title appears. It then
 * clicks that row's follow control and waits for a row in the server's follows table, which must
 * link user 2 to shop 1. The follows rows are cleared in finally so later tests do not see this
 * follow.
 */
package com.syretor.address.fragment.advertise;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.standin.StandIns;
import com.syretor.address.standin.Store;

import org.junit.Test;
import org.junit.runner.RunWith;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;


/**
 * The running offers of the city's shops; the offer's toggle follows its shop.
 */
@RunWith(AppTestRunner.class)
public class FragmentOffersTest {

    @Test
    public void anOfferIsListedAndItsToggleFollowsTheShop() throws Exception {
        ActivityMain main = AppHost.startSignedIn("09122222222", "654321");
        Store store = StandIns.store();
        try {
            AppHost.tapDrawerItem(main, "Offers");
            AppHost.runUntil(() -> AppHost.screen() instanceof FragmentOffers
                    && AppHost.shown(AppHost.screen().getView(), "تخفیف تابستانه") != null);
            // The sticky-header view wraps a plain ListView, and that inner list is what
            // AppHost.row searches.
            ListView offers = ((StickyListHeadersListView) AppHost.screen().getView().findViewById(R.id.recyclerAds)).getWrappedList();
            AppHost.click(AppHost.row(offers, "تخفیف تابستانه").findViewById(R.id.customFollow));
            // The follow is sent asynchronously, so the loop waits until the server row exists.
            AppHost.runUntil(() -> !store.rows("follows").isEmpty());
            assertEquals(2, store.rows("follows").get(0).optInt("user_id"));
            assertEquals(1, store.rows("follows").get(0).optInt("shop_id"));
        } finally {
            store.rows("follows").clear();
        }
    }
}
