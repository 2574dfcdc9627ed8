/*
 * Signs in, opens the admin message dialog from the drawer, and watches the server's reviews rows
 * while filling the dialog's fields in two steps. The row count taken before the first submit
 * shows whether anything was sent. A second submit, made once the title is filled in, adds one row
 * carrying both fields and the user id, and brings back the home screen.
 */
package com.syretor.address.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * A signed-in user writes to the admin from the drawer; an empty title is not sent.
 */
@RunWith(AppTestRunner.class)
public class DialogMessageToAdminTest {

    @Test
    public void theMessageReachesTheAdminOnceItHasATitle() throws Exception {
        ActivityMain main = AppHost.startSignedIn("09121111111", "123456");
        AppHost.tapDrawerItem(main, "Message to the admin");
        AppHost.run(300);
        View page = AppHost.screen().getView();
        List<JSONObject> reviews = StandIns.store().rows("reviews");
        int before = reviews.size();

        AppHost.type(page.findViewById(R.id.edtMessage), "نقشه شهر تبریز را هم اضافه کنید");
        AppHost.tap(page, "Submit");
        AppHost.run(300);
        assertTrue(AppHost.screen() instanceof DialogMessageToAdmin);
        // The count is unchanged and the dialog is still shown, so the submit without a title sent
        // nothing.
        assertEquals(before, reviews.size());

        AppHost.type(page.findViewById(R.id.edtTitle), "پیشنهاد");
        AppHost.tap(page, "Submit");
        AppHost.settle();
        // The last row is the one this submit added.
        JSONObject review = reviews.get(reviews.size() - 1);
        assertEquals("پیشنهاد", review.getString("title"));
        assertEquals("نقشه شهر تبریز را هم اضافه کنید", review.getString("text"));
        // User id 1 is the account signed in at the start of the test.
        assertEquals(1, review.getInt("user_id"));
        assertTrue(AppHost.screen() instanceof FragmentHome);
    }
}
