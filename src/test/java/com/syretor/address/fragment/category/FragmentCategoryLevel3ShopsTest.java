/*
 * Drives the category screen end to end from ActivityMain started in city 1. A tile in the home
 * strip opens FragmentCategoryLevel3Shops, the test reads its top-ten box and shop list from the
 * views, and the subcategory dialog then narrows the list. Each step acts through AppHost, and the
 * views are read only after AppHost.settle returns, so each assertion sees the screen the action
 * produced. The paging test adds shops with AppHost.newShop and calls AppHost.removeNewShops in a
 * finally block, so the removal runs even when an assertion fails.
 */
package com.syretor.address.fragment.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.webservice.ErrorMessages;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The shops of a category, from the home screen's category strip, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class FragmentCategoryLevel3ShopsTest {

    /** A screen tall enough to lay out every row. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void categoryShowsItsTopShopsAndShopsAndTheFilterNarrowsThem() throws Exception {
        ActivityMain main = AppHost.start(1);

        AppHost.click(AppHost.row((ViewGroup) main.findViewById(R.id.viewPager), "رستوران و کافی شاپ").findViewById(R.id.rippleRoot));
        AppHost.settle();
        assertTrue(AppHost.screen() instanceof FragmentCategoryLevel3Shops);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutTopTen).getVisibility());
        // Exactly one top-ten card is expected for this category with the data shown.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.layoutTopTenContainer)).getChildCount());
        RecyclerView shops = (RecyclerView) main.findViewById(R.id.recyclerShop);
        // Five rows in all; the two rows below differ only in the special badge, which is visible
        // on one and gone on the other.
        assertEquals(5, shops.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, AppHost.row(shops, "کافه نادری").findViewById(R.id.txtSpecial).getVisibility());
        assertEquals(View.GONE, AppHost.row(shops, "کافه گلستان").findViewById(R.id.txtSpecial).getVisibility());

        AppHost.tap(main.findViewById(R.id.layoutFilter), "Filter by subcategory");
        AppHost.settle();
        // The filter opens a DialogFragment found by its tag, and its view holds the category rows
        // and Submit.
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogSelectCategoryLevel1")).getView();
        AppHost.click(AppHost.row((ViewGroup) dialog.findViewById(R.id.recyclerCategory), "فست فود").findViewById(R.id.rippleRoot));
        AppHost.click(dialog.findViewById(R.id.btnSubmit));
        AppHost.settle();
        // The RecyclerView found before filtering is reused, so the filter has to update that same
        // list, from five rows to two.
        assertEquals(2, shops.getAdapter().getItemCount());
    }

    /** A finger's tap on the strip's fourth tile opens that category's shops. */
    @Test
    public void fourthTileOfTheStripTakesATap() throws Exception {
        ActivityMain main = AppHost.start(1);
        // The tile is found by its label, and its height is checked so the tap point computed
        // below lies inside a laid-out view.
        View tile = AppHost.row((ViewGroup) main.findViewById(R.id.viewPager), "خودرو").findViewById(R.id.rippleRoot);
        assertTrue(tile.getHeight() > 0);
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A real DOWN then UP pair at the tile's centre, in window coordinates, is sent through
        // the root view, so the touch passes through the view tree's hit testing instead of
        // calling the click listener directly.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            tile.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + tile.getWidth() / 2f, at[1] + tile.getHeight() / 2f, 0));
        AppHost.settle();
        // The fourth tile must open the screen for category id 4.
        assertEquals(4, ((FragmentCategoryLevel3Shops) AppHost.screen()).categoryId);
    }

    /** A page of the category's shops that failed comes on the next swipe. */
    @Test
    public void aPageThatFailedComesOnTheNextSwipe() throws Exception {
        // The test expects these six to join the category's five shops, giving eleven: ten on the
        // first page and one left for the next.
        for (int i = 0; i < 6; i++)
            AppHost.newShop("کافه " + i, "Normal", 3).put("latitude", "30.28").put("longitude", "57.07");
        try {
            ActivityMain main = AppHost.start(1);
            AppHost.click(AppHost.row((ViewGroup) main.findViewById(R.id.viewPager), "رستوران و کافی شاپ").findViewById(R.id.rippleRoot));
            AppHost.settle();
            RecyclerView shops = (RecyclerView) main.findViewById(R.id.recyclerShop);
            // A full first page of ten shows that there is a second page to swipe for.
            assertEquals(10, shops.getAdapter().getItemCount());

            // the server fails on a shop with a broken subcategory while the user swipes to the end
            JSONObject broken = AppHost.newShop("کافه خراب", "Normal").put("subcategories", new JSONArray().put("x"));
            TextView message = (TextView) AppHost.screen().getView().findViewById(R.id.txtServiceMessage);
            // Swipes until the service message shows the failure text, so the failed page load is
            // on screen before the row is repaired.
            AppHost.swipeToEndUntil(shops, message, ErrorMessages.failure.getValue());
            // Setting the broken row to Inactive lets the next request succeed; the count of 11
            // below holds only if the inactive row is left out.
            broken.put("state", "Inactive");
            // Swiping again until the list grows past ten shows that the page which failed was
            // requested once more.
            AppHost.swipeUntilMoreThan(shops, 10);
            assertEquals(11, shops.getAdapter().getItemCount());
        } finally {
            // Runs even when an assertion fails, so the added shops never reach the other tests'
            // counts.
            AppHost.removeNewShops();
        }
    }
}
