/*
 * Edits a new shop's wall form. It changes the first phone and mobile numbers, opens the map and
 * taps it to move the shop, then checks that the form kept the typed numbers when it came back.
 * After the save, the shop row must hold the new numbers and a changed latitude. @After removes
 * the shops created here.
 */
package com.syretor.address.fragment.market.edit.tab_wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FragmentEditTabWallTest {

    @After
    public void removeNewShops() {
        AppHost.removeNewShops();
    }

    /** The owner types new numbers and moves the shop on the map; the form keeps each number and saves them all. */
    @Test
    public void ownerMovesTheShopAndSavesTheWallWithItsNumbers() throws Exception {
        // The shop starts with one phone and one mobile. The checks below expect phone1's part
        // before the dash to show in the prefix field.
        JSONObject shop = AppHost.newShop("عطاری سنتی", "Advance", 3)
                .put("latitude", "30.2839").put("longitude", "57.0834").put("phone1", "034-33000077").put("mobile1", "09131234567");
        AppHost.openMyShop("عطاری سنتی");

        AppHost.click(FragmentEditMarketProfile.ui.fabEdit);
        AppHost.run(100);
        View form = AppHost.screen().getView();
        // numbers typed before the map are kept
        AppHost.type(((ViewGroup) form.findViewById(R.id.layoutPhoneContainer)).getChildAt(0).findViewById(R.id.edtNumber), "33000088");
        AppHost.type(((ViewGroup) form.findViewById(R.id.layoutMobileContainer)).getChildAt(0).findViewById(R.id.edtNumber), "09139876543");
        AppHost.click(form.findViewById(R.id.btnEditMap));
        AppHost.run(1000);
        View map = AppHost.screen().getView().findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap at (20, 20) on the map
        // view. The save afterwards is expected to move the latitude away from 30.2839.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        AppHost.click(AppHost.screen().getView().findViewById(R.id.btnSubmit));
        AppHost.run(1000);

        form = AppHost.screen().getView();
        ViewGroup phones = (ViewGroup) form.findViewById(R.id.layoutPhoneContainer);
        ViewGroup mobiles = (ViewGroup) form.findViewById(R.id.layoutMobileContainer);
        // Still one row each, so coming back from the map did not add rows for the kept numbers.
        assertEquals(1, phones.getChildCount());
        assertEquals(1, mobiles.getChildCount());
        assertEquals("034", text(phones.getChildAt(0), R.id.edtPrefix));
        assertEquals("33000088", text(phones.getChildAt(0), R.id.edtNumber));
        assertEquals("09139876543", text(mobiles.getChildAt(0), R.id.edtNumber));
        AppHost.click(form.findViewById(R.id.rippleSubmit));
        AppHost.run(100);
        AppHost.tapOnScreen("No, just save");
        AppHost.settle();

        // The saved phone joins the prefix and the number with a dash: 034 and 33000088 give
        // 034-33000088.
        assertEquals("034-33000088", shop.getString("phone1"));
        assertEquals("09139876543", shop.getString("mobile1"));
        assertNotEquals("30.2839", shop.getString("latitude"));
    }

    private static String text(View row, int id) {
        return ((EditText) row.findViewById(id)).getText().toString();
    }
}
