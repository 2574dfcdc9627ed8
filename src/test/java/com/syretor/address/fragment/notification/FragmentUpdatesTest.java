/*
 * Checks the shop-updates screen for two kinds of user in one run. A guest's drawer has no Updates
 * from shops item, and a signed-in user sees the seeded feed row with its title and description.
 * After StandIns.stop(), the same screen must still show the title from what the app stored during
 * the online visit. The feed row inserted at the start is removed in the finally block, which
 * restarts StandIns first because the test leaves it stopped.
 */
package com.syretor.address.fragment.notification;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.ListView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.model.NavigationItem;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;


/**
 * The updates of the city's shops, listed for a signed-in user from the server and, offline,
 * from what was stored; a guest's drawer offers none.
 */
@RunWith(AppTestRunner.class)
public class FragmentUpdatesTest {

    @Test
    public void updatesAreListedOnlineAndOfflineForTheSignedInAndNotOfferedToAGuest() throws Exception {
        StandIns.start();
        JSONObject update = StandIns.store().insert("feed", new JSONObject().put("shop_id", 1).put("type", "NewsUpdate")
                .put("title", "منوی زمستانه").put("description", "سوپ روز").put("photo", "").put("created_at", "1463190000000"));
        try {
            ActivityMain main = AppHost.startAsGuest();
            ListView drawer = (ListView) main.findViewById(R.id.lstItems);
            // Scans every drawer entry, so the guest check fails if the item appears at any
            // position.
            for (int i = 0; i < drawer.getCount(); i++)
                assertNotEquals("Updates from shops", ((NavigationItem) drawer.getItemAtPosition(i)).getTitle());

            AppHost.signIn(main, "09122222222", "654321");
            AppHost.openDrawer(main);
            AppHost.tapDrawerItem(main, "Updates from shops");
            AppHost.runUntil(() -> AppHost.screen() instanceof FragmentUpdates
                    && AppHost.shown(AppHost.screen().getView(), "منوی زمستانه") != null);
            assertNotNull(AppHost.shown(AppHost.screen().getView(), "سوپ روز"));

            // The drawer is slid and back is pressed before the server goes down, so the second
            // visit opens the updates screen anew.
            AppHost.slideDrawer(main);
            main.onBackPressed();
            // With the server stopped, the second visit can only show the title from local
            // storage.
            StandIns.stop();
            AppHost.openDrawer(main);
            AppHost.tapDrawerItem(main, "Updates from shops");
            AppHost.runUntil(() -> AppHost.screen() instanceof FragmentUpdates
                    && AppHost.shown(AppHost.screen().getView(), "منوی زمستانه") != null);
            assertNotNull(AppHost.shown(AppHost.screen().getView(), "منوی زمستانه"));
        } finally {
            StandIns.start(); // after a stop, a new start seeds the store again
            StandIns.store().rows("feed").remove(update);
        }
    }
}
