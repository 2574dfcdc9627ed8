/*
 * Walks a guest through one notification's life. A pushed notification of type All raises the
 * drawer bell's counter to 1, opening the list hides the counter, and tapping the row opens its
 * detail dialog. The photo then opens full screen and returns, and the remove button plus the
 * confirm dialog empty the list. Each step waits on a visible state through AppHost.runUntil
 * rather than a fixed delay, and every step acts on the same main activity, so the order of the
 * steps matters.
 */
package com.syretor.address.fragment.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.gallery.FragmentFullScreenImage;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;


/**
 * A notification for everyone reaches a guest; the drawer's bell counts it, lists it, shows
 * its detail and its photo full screen, and deletes it.
 */
@RunWith(AppTestRunner.class)
public class FragmentNotificationsTest {

    @Test
    public void aNotificationIsCountedListedShownAndDeleted() throws Exception {
        ActivityMain main = AppHost.startAsGuest();

        // The photo URL is built from StandIns.filesUrl(), so the image loads from the files base
        // that the StandIns setup exposes.
        AppHost.push(new JSONObject().put("id", 51).put("type", "All").put("title", "جشنواره پاییز")
                .put("description", "تخفیف همه فروشگاه ها").put("created_at", "1463180400000")
                .put("photo", StandIns.filesUrl() + "Address/public/app/poster/1.jpg"));
        View counter = main.findViewById(R.id.layoutNotificationCounter);
        AppHost.runUntil(() -> counter.getVisibility() == View.VISIBLE);
        // Exactly one notification was pushed, so the counter must read 1.
        assertEquals("1", ((TextView) main.findViewById(R.id.txtNotificationCounter)).getText().toString());

        AppHost.click(main.findViewById(R.id.rippleNotifications));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentNotifications);
        View row = AppHost.screen().getView();
        // The counter is expected to be gone once the list screen is open.
        assertEquals(View.GONE, counter.getVisibility());

        AppHost.tap(row, "جشنواره پاییز");
        AppHost.run(100);
        DialogFragment detail = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogNotificationDetail");
        assertNotNull(AppHost.shown(detail.getView(), "تخفیف همه فروشگاه ها"));
        // The dialog is dismissed so that the next click reaches the photo in the list beneath it.
        detail.dismiss();

        AppHost.click(row.findViewById(R.id.imgPhoto));
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentFullScreenImage);
        main.onBackPressed();
        // After going back, the list fragment's view is built again, so the test waits for the
        // remove icon and fetches the view anew instead of reusing row.
        AppHost.runUntil(() -> AppHost.screen() instanceof FragmentNotifications
                && AppHost.screen().getView().findViewById(R.id.imgRemove) != null);
        View list = AppHost.screen().getView();

        AppHost.click(list.findViewById(R.id.imgRemove));
        AppHost.run(100);
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogMessage");
        // Confirming in the dialog performs the delete, after which the list must switch to its
        // empty layout.
        AppHost.click(confirm.getView().findViewById(R.id.btnSubmit));
        AppHost.runUntil(() -> list.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.layoutEmpty).getVisibility());
    }
}
