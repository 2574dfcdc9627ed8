/*
 * Starts the app for city 1 and works on the home screen. A poster tap opens a shop profile, and
 * back returns to home with the top ten list shown. A card's share action then starts an intent
 * whose text ends with an encoded shop id. The second test inserts a poster row after a start and
 * relaunches, expecting the pager and the indicator dots both to count three. The row is removed
 * in finally so later starts see the two seeded posters.
 */
package com.syretor.address.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.standin.StandIns;

import org.hashids.Hashids;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * The home screen's posters and top ten, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class FragmentHomeTest {

    @Test
    public void posterOpensItsShopTopTenStaysAfterTheShopAndSharesTheShop() throws Exception {
        // Runs as not signed in.
        AppPreferences.set(Enums.PreferencesKey.IS_LOGIN, false);
        ActivityMain main = AppHost.start(1);

        ViewPager posters = (ViewPager) main.findViewById(R.id.flippableStackView);
        assertEquals(2, posters.getAdapter().getCount());
        AppHost.click(posters.getChildAt(0).findViewById(R.id.imgPicture));
        AppHost.run(100);
        assertTrue(AppHost.screen() instanceof FragmentViewMarketProfile);

        main.onBackPressed();
        AppHost.settle();
        RecyclerView topTen = (RecyclerView) main.findViewById(R.id.recyclerShops);
        assertEquals(View.VISIBLE, topTen.getVisibility());
        // The empty-list message stays hidden once rows are shown.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtTopTenMessage).getVisibility());
        assertEquals(2, topTen.getAdapter().getItemCount());

        View card = AppHost.row(topTen, "داروخانه شفا");
        AppHost.click(card.findViewById(R.id.rippleShare));
        Intent share = shadowOf(main.getApplication()).getNextStartedActivity();
        // The text ends with "#" followed by the Hashids encoding of 3, padded to at least 5
        // characters.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("#" + new Hashids("", 5).encode(3)));
    }

    @Test
    public void aNewerPosterOnTheServerShowsOnTheNextStart() throws Exception {
        AppHost.start(1);
        JSONObject poster = StandIns.store().insert("posters", new JSONObject().put("city_id", 1).put("shop_id", 2)
                .put("user_id", 1).put("photo", "").put("url", ""));
        try {
            // The last activity started by the relaunch is taken as the main screen.
            List<Activity> started = AppHost.launch();
            Activity main = started.get(started.size() - 1);
            assertEquals(3, ((ViewPager) main.findViewById(R.id.flippableStackView)).getAdapter().getCount());
            assertEquals(3, ((ViewGroup) main.findViewById(R.id.layoutIndicatorContainer)).getChildCount());
        } finally {
            StandIns.store().rows("posters").remove(poster);
        }
    }
}
