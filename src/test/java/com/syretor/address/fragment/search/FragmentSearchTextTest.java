/*
 * Covers text search opened from FragmentHome's fabText. openSearch starts the app on city 1 and
 * opens the search screen, and search types a query, taps the search icon and settles. One test
 * checks the two matching cards, that the tap targets render with a non-zero size and an image,
 * and that the map screen shows three markers. The other test checks that queries shorter than
 * three letters leave the screen unchanged.
 */
package com.syretor.address.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.fragment.map.FragmentMarketOnMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Text search from the home screen's search menu, its results and their map, against the
 * stand-in server, on a screen tall enough to lay out every row.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FragmentSearchTextTest {

    /**
     * Each test calls this first, so each one begins from a fresh start on city 1.
     */
    private ActivityMain openSearch() throws Exception {
        ActivityMain main = AppHost.start(1);
        ((FragmentHome) AppHost.screen()).fabText.performClick();
        AppHost.settle();
        return main;
    }

    /**
     * Callers assert right after this returns, relying on settle to finish whatever the tap
     * started.
     */
    private static void search(ActivityMain main, String text) throws Exception {
        AppHost.type(main.findViewById(R.id.edtSearch), text);
        AppHost.click(main.findViewById(R.id.imgSearch));
        AppHost.settle();
    }

    @Test
    public void searchListsTheShopsAndShowsThemOnTheMap() throws Exception {
        ActivityMain main = openSearch();
        search(main, "کافه");
        RecyclerView shops = (RecyclerView) main.findViewById(R.id.recyclerMarkets);
        assertEquals(2, shops.getAdapter().getItemCount());
        View card = AppHost.row(shops, "کافه نادری");
        assertEquals(View.VISIBLE, card.findViewById(R.id.txtSpecial).getVisibility());
        // the search and map buttons and the card's flip buttons show an image a finger can tap
        for (View button : new View[]{main.findViewById(R.id.imgSearch), main.findViewById(R.id.fabMap), card.findViewById(R.id.imgDetail), card.findViewById(R.id.imgBack)})
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0 && ((ImageView) button).getDrawable() != null);

        AppHost.click(main.findViewById(R.id.fabMap));
        AppHost.settle();
        assertTrue(AppHost.screen() instanceof FragmentMarketOnMap);
        // the two shops and the user's location
        assertEquals(3, AppHost.map(R.id.mapMarketOnMapContainer).getMarkers().size());
    }

    @Test
    public void noSearchStartsWithFewerThanThreeLetters() throws Exception {
        ActivityMain main = openSearch();
        TextView message = (TextView) main.findViewById(R.id.txtServiceMessage);
        // The prompt shown before any search is the baseline that each short query must leave
        // unchanged.
        String prompt = message.getText().toString();
        // The empty string and a two-letter query both fall under the three-letter minimum.
        for (String text : new String[]{"", "کا"}) {
            search(main, text);
            assertEquals(prompt, message.getText().toString());
            // The progress bar must stay INVISIBLE, which shows that no request began.
            assertEquals(View.INVISIBLE, main.findViewById(R.id.serviceProgressBar).getVisibility());
            // An empty adapter confirms that no results were loaded either.
            assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerMarkets)).getAdapter().getItemCount());
        }
    }
}
