/*
 * Posts a NewsUpdate push for shop 1 through AppHost.push to a signed-in manager. It checks that a
 * notification is shown and that the update is stored unseen in the local database. It then fires
 * the notification's content intent, starts ActivityMain with the intent that results, and checks
 * that the shop opens on its news tab and the stored update is marked seen. The preferences are
 * set after launch and before the push because the listener reads them when the message arrives.
 */
package com.syretor.address.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.fragment.market.view.tab_advertise.FragmentTabAds;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A push message about a shop's news reaches the listener service as the push service
 * delivers it; it is stored and notified, and its tap opens the shop on its news tab.
 */
@RunWith(AppTestRunner.class)
public class MyGcmListenerServiceTest {

    @Test
    public void shopNewsIsStoredAndNotifiedAndItsTapOpensTheShopsNewsTab() throws Exception {
        StandIns.start();
        // Sets up the device and app before the preferences below are written.
        AppHost.setDevice();
        AppHost.launch();
        // Kerman chosen, signed in as the owner of shops 1, 2 and 20 of the seed
        AppPreferences.set(Enums.PreferencesKey.CITY_ID, 1);
        AppPreferences.set(Enums.PreferencesKey.IS_LOGIN, true);
        AppPreferences.set(Enums.PreferencesKey.USER_ID, 1);
        AppPreferences.set(Enums.PreferencesKey.MOBILE, "09121111111");
        AppPreferences.set(Enums.PreferencesKey.HAS_MARKET, true);

        // The payload is keyed as the listener reads it; id 41 becomes the stored notification id,
        // and the timestamp is given in milliseconds as a string.
        JSONObject params = new JSONObject().put("id", 41).put("user_id", 1).put("sender_id", 1)
                .put("shop_id", 1).put("shop_title", "کافه نادری").put("title", "منوی جدید")
                .put("description", "منوی پاییزه آماده شد").put("photo", "").put("type", "NewsUpdate")
                .put("created_at", "1463180400000").put("is_followed", true).put("notification_enabled", true);
        AppHost.push(params);

        NotificationManager manager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until a notification is posted instead of for a fixed time.
        AppHost.runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("منوی جدید", shadowOf(notification).getContentTitle().toString());
        // Updates are read back with the manager user type, matching the HAS_MARKET login set
        // above.
        NotificationItem stored = updates().get(0);
        assertEquals(41, stored.getNotificationId());
        assertEquals(0, stored.getSeen());

        // Sending the pending intent starts an activity, which Robolectric records and the next
        // line picks up.
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Starts a new ActivityMain from the tap's intent, as the system would.
        Robolectric.buildActivity(ActivityMain.class, tap).setup();
        // Forty runs of 50 ms give the opened screen two seconds to load the shop and pick its
        // tab.
        for (int i = 0; i < 40; i++)
            AppHost.run(50);

        Fragment screen = ActivityMain.fragmentManager.findFragmentById(R.id.layoutMainContainer);
        assertEquals(1, ((FragmentViewMarketProfile) screen).getMarketId());
        ViewPager tabs = (ViewPager) screen.getView().findViewById(R.id.viewPager);
        // The tab selected by the pager must be the ads tab, FragmentTabAds.
        assertTrue(((FragmentPagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem()) instanceof FragmentTabAds);
        // Opening the shop from the tap marks the stored update as seen.
        assertEquals(1, updates().get(0).getSeen());
    }

    /**
     * Opens a new helper on each call and closes it after reading, so each call reads the database
     * as it is at that moment.
     */
    private static List<NotificationItem> updates() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        List<NotificationItem> updates = dataBaseHelper.getUpdates(Enums.UserType.MANAGER);
        dataBaseHelper.close();
        return updates;
    }
}
