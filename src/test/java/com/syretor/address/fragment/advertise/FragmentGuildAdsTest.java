/*
 * Signs in, pushes a notification of type BussinessAd for user 1, and follows the drawer's counter
 * for the Business ads item. The test waits until the push raises the counter to one. It then
 * opens the ads screen and expects the ad's title shown and the counter back at zero. The counter
 * is read from the drawer list's NavigationItem objects, not from its row views.
 */
package com.syretor.address.fragment.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ListView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.model.NavigationItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;


/**
 * A business ad pushed to a manager is counted in the drawer, listed, and then counted seen.
 */
@RunWith(AppTestRunner.class)
public class FragmentGuildAdsTest {

    @Test
    public void aPushedBusinessAdIsCountedListedAndSeen() throws Exception {
        ActivityMain main = AppHost.startSignedIn("09121111111", "123456");

        AppHost.push(new JSONObject().put("id", 61).put("user_id", 1).put("type", "BussinessAd")
                .put("title", "عمده فروشی قهوه").put("description", "دانه قهوه برای کافه ها")
                .put("shop_title", "پخش پارس").put("created_at", "1463190000000"));
        // The push is handled asynchronously, so the test waits for the counter instead of
        // checking at once.
        AppHost.runUntil(() -> counter(main) == 1);
        assertEquals(1, counter(main));

        AppHost.tapDrawerItem(main, "Business ads");
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentGuildAds);
        assertNotNull(AppHost.shown(AppHost.screen().getView(), "عمده فروشی قهوه"));
        assertEquals(0, counter(main));
    }

    /** The unseen count on the drawer's Business ads item. */
    private static int counter(ActivityMain main) {
        ListView drawer = (ListView) main.findViewById(R.id.lstItems);
        for (int i = 0; i < drawer.getCount(); i++)
            if (((NavigationItem) drawer.getItemAtPosition(i)).getTitle().equals("Business ads"))
                return ((NavigationItem) drawer.getItemAtPosition(i)).getCounter();
        // -1 means no item has that title, which fails the equality checks rather than passing as
        // zero.
        return -1;
    }
}
