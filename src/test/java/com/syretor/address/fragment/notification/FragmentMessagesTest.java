/*
 * Drives one scenario end to end: it seeds a message for shop 1 into the StandIns store, signs in,
 * pushes an update whose id equals that message's id, then opens the shop-messages screen and
 * checks that the message detail dialog shows the message text. The finally block removes the
 * seeded row so that later tests see the store as it was.
 */
package com.syretor.address.fragment.notification;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.standin.StandIns;
import com.syretor.address.standin.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;


/**
 * A shop's manager reads the messages users sent to the shop, even one whose server id a
 * stored shop update shares.
 */
@RunWith(AppTestRunner.class)
public class FragmentMessagesTest {

    @Test
    public void aMessageToMyShopIsListedAndShownBesideAnUpdateOfTheSameId() throws Exception {
        StandIns.start();
        Store store = StandIns.store();
        JSONObject message = store.insert("messages", new JSONObject().put("user_id", 2).put("shop_id", 1)
                .put("message", "میز برای شش نفر دارید؟").put("created_at", "1463190000000"));
        try {
            ActivityMain main = AppHost.startSignedIn("09121111111", "123456");
            // The pushed update reuses the inserted message's server id, so the list and the
            // detail must keep the two records apart even though their ids collide.
            AppHost.push(new JSONObject().put("id", message.getInt("id")).put("user_id", 1).put("shop_id", 1)
                    .put("type", "NewsUpdate").put("title", "منوی جدید").put("created_at", "1463180400000"));
            // Lets the host handle the push before the drawer is used.
            AppHost.run(100);

            AppHost.tapDrawerItem(main, "Messages to my shops");
            // Waits for both the screen switch and the loaded row, since checking only the
            // fragment type could pass before the list arrives.
            AppHost.runUntil(() -> AppHost.screen() instanceof FragmentMessages
                    && AppHost.shown(AppHost.screen().getView(), "مریم احمدی") != null);
            AppHost.tap(AppHost.screen().getView(), "مریم احمدی");
            AppHost.run(100);
            DialogFragment detail = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogMessageDetail");
            assertNotNull(AppHost.shown(detail.getView(), "میز برای شش نفر دارید؟"));
        } finally {
            // Runs even when an assertion fails, so the seeded message never leaks into other
            // tests.
            store.rows("messages").remove(message);
        }
    }
}
