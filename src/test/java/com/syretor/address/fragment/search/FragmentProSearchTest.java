/*
 * Exercises advanced search from FragmentHome's fabPro button. Typing a name and searching lands
 * on FragmentProSearchResult, whose recycler and keyword chips are then checked. Removing the name
 * chip widens the result to all shops of the city, and the last chip cannot be removed. A second
 * test, on a shorter screen, pages through the widened list and checks that a page which failed
 * while the server was down arrives on a later swipe.
 */
package com.syretor.address.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.fragment.FragmentHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Advanced search from the home screen's search menu and its keyword chips, against the
 * stand-in server, on a screen tall enough to lay out every row.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FragmentProSearchTest {

    @Test
    public void searchByNameInTheCityAndRemovingTheNameChipWidensIt() throws Exception {
        ActivityMain main = AppHost.start(1);
        ((FragmentHome) AppHost.screen()).fabPro.performClick();
        AppHost.settle();
        AppHost.type(main.findViewById(R.id.edtName), "کافه");
        AppHost.click(main.findViewById(R.id.btnSearch));
        AppHost.settle();

        assertTrue(AppHost.screen() instanceof FragmentProSearchResult);
        RecyclerView shops = (RecyclerView) main.findViewById(R.id.recyclerMarkets);
        // Two shops in city 1 match the typed name in the StandIns data.
        assertEquals(2, shops.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, AppHost.row(shops, "کافه نادری").findViewById(R.id.txtSpecial).getVisibility());
        ViewGroup chips = (ViewGroup) main.findViewById(R.id.layoutKeywordContainer);
        // One chip holds the typed name and one holds the city, which is the chip tapped last
        // below.
        assertEquals(2, chips.getChildCount());

        AppHost.tap(chips, "کافه");
        AppHost.settle();
        assertEquals(1, chips.getChildCount());
        // Without the name filter, the first page holds 10 shops.
        assertEquals(10, shops.getAdapter().getItemCount());
        // the last chip stays
        AppHost.tap(chips, "کرمان");
        // No settle follows this tap, because nothing should reload, and the chip count stays at
        // 1.
        assertEquals(1, chips.getChildCount());
    }

    /** A normal screen, where the list of a page scrolls; a page that failed comes on the next swipe. */
    @Test
    @Config(qualifiers = "h470dp")
    public void aPageThatFailedComesOnTheNextSwipe() throws Exception {
        ActivityMain main = AppHost.start(1);
        ((FragmentHome) AppHost.screen()).fabPro.performClick();
        AppHost.settle();
        AppHost.type(main.findViewById(R.id.edtName), "کافه");
        AppHost.click(main.findViewById(R.id.btnSearch));
        AppHost.settle();
        AppHost.tap(main.findViewById(R.id.layoutKeywordContainer), "کافه");
        AppHost.settle();
        RecyclerView shops = (RecyclerView) main.findViewById(R.id.recyclerMarkets);
        assertEquals(10, shops.getAdapter().getItemCount());

        // The first swipe to the end happens while the server is down, so that page's request
        // fails.
        AppHost.swipeToEndWithTheServerDown(shops);
        // Later swipes retry the page until the list holds more than 10 rows.
        AppHost.swipeUntilMoreThan(shops, 10);
        // 12 is the 10 rows of the first page plus the 2 rows of the page that was retried.
        assertEquals(12, shops.getAdapter().getItemCount());
    }
}
