/*
 * Seeds two follow rows linking user 1 to shops 3 and 4, signs that user in on city 1, and opens
 * the followed shops screen from the drawer. It then checks both cards and that only the first one
 * shows the special label. Three card actions follow in turn: call must start a dial intent with
 * the shop's number, share must end its text with shop id 3 encoded by Hashids, and navigation
 * must draw one route line on the map. The finally block removes both follow rows.
 */
package com.syretor.address.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.standin.StandIns;

import org.hashids.Hashids;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The followed shops from the drawer, and a shop card's call, share and navigate, against the
 * stand-in server, on a screen tall enough to lay out every row.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FragmentFollowedMarketTest {

    @Test
    public void followedShopsAreListedAndTheirCardsCallShareAndNavigate() throws Exception {
        StandIns.start();
        List<JSONObject> follows = Arrays.asList(
                StandIns.store().insert("follows", new JSONObject().put("user_id", 1).put("shop_id", 3)),
                StandIns.store().insert("follows", new JSONObject().put("user_id", 1).put("shop_id", 4)));
        try {
            ActivityMain main = AppHost.start(1);
            AppHost.signIn(main, "09121111111", "123456");
            AppHost.toggleDrawer(main);
            // The drawer is toggled open first so that its list item can be tapped.
            AppHost.tap(main.findViewById(R.id.lstItems), "Followed shops");
            AppHost.settle();

            assertTrue(AppHost.screen() instanceof FragmentFollowedMarket);
            RecyclerView shops = (RecyclerView) main.findViewById(R.id.recyclerMarkets);
            assertEquals(2, shops.getAdapter().getItemCount());
            View card = AppHost.row(shops, "داروخانه شفا");
            assertEquals(View.VISIBLE, card.findViewById(R.id.txtSpecial).getVisibility());
            assertEquals(View.GONE, AppHost.row(shops, "رستوران شاندیز").findViewById(R.id.txtSpecial).getVisibility());

            AppHost.click(card.findViewById(R.id.rippleFastCall));
            // Takes the next intent from Robolectric's queue of started activities, so each
            // action's intent is read right after its own click.
            Intent call = shadowOf(main.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            assertEquals("tel:03433000003", call.getDataString());
            AppHost.click(card.findViewById(R.id.rippleShare));
            Intent share = shadowOf(main.getApplication()).getNextStartedActivity();
            // The expected suffix is shop id 3 encoded by Hashids with these settings, so any
            // change to how the app encodes shop ids breaks this check.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("#" + new Hashids("", 5).encode(3)));
            AppHost.click(card.findViewById(R.id.rippleNavigation));
            AppHost.settle();
            // One polyline means exactly one route was drawn.
            assertEquals(1, AppHost.map(R.id.mapNavigationContainer).getPolylines().size());
        } finally {
            StandIns.store().rows("follows").removeAll(follows);
        }
    }
}
