/*
 * Checks the map search by category. The search helper starts the app in a city, opens the map
 * through FragmentHome's fabMap and taps a category in the strip; each test then reads the markers
 * on the map in mapContainer and the More button. One test pages through a category's shops ten at
 * a time after inserting rows into the StandIns store. The other picks a category with no shops in
 * the city and checks that no loading dialog is left open. Inserted rows are removed in a finally
 * block so the other tests never see them.
 */
package com.syretor.address.fragment.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.standin.StandIns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * The map search by category from the home screen's search menu, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class FragmentSearchResultOnMapTest {

    /** Opens the map search in the city and taps the category. */
    private static ActivityMain search(int cityId, String category) throws Exception {
        ActivityMain main = AppHost.start(cityId);
        ((FragmentHome) AppHost.screen()).fabMap.performClick();
        AppHost.settle();
        // The category is tapped by its label inside the strip's pager.
        AppHost.tap(main.findViewById(R.id.viewPager), category);
        AppHost.settle();
        return main;
    }

    @Test
    public void categoryShowsItsShopsOnTheMapTenAtATime() throws Exception {
        StandIns.start();
        List<JSONObject> added = new ArrayList<>();
        for (int i = 0; i < 6; i++)
            added.add(StandIns.store().insert("shops", new JSONObject().put("city_id", 1).put("title", "فست فود " + i)
                    .put("latitude", "30.2947").put("longitude", "57.0944").put("special_status", "No")
                    .put("subcategories", new JSONArray().put(2))));
        try {
            ActivityMain main = search(1, "رستوران و کافی شاپ");
            // Three subcategory chips are expected for this category.
            assertEquals(3, ((ViewGroup) main.findViewById(R.id.layoutSubCategoryContainer)).getChildCount());
            // the shops and the user's location
            assertEquals(10 + 1, AppHost.map(R.id.mapContainer).getMarkers().size());
            View more = main.findViewById(R.id.rippleMore);
            assertEquals(View.VISIBLE, more.getVisibility());

            AppHost.click(more);
            AppHost.settle();
            // Eleven shops in all: the first ten plus the one left. With nothing left to load, the
            // More button hides.
            assertEquals(11 + 1, AppHost.map(R.id.mapContainer).getMarkers().size());
            assertEquals(View.GONE, more.getVisibility());
        } finally {
            // Removes only the rows inserted above.
            StandIns.store().rows("shops").removeAll(added);
        }
    }

    @Test
    public void aCategoryWithoutShopsInTheCityClosesTheLoadingDialog() throws Exception {
        ActivityMain main = search(4, "پوشاک");
        // A search that finds nothing must still dismiss the loading dialog, and with no shops the
        // More button stays hidden.
        assertNull(ActivityMain.fragmentManager.findFragmentByTag("dialogLoading"));
        assertEquals(View.GONE, main.findViewById(R.id.rippleMore).getVisibility());
    }
}
