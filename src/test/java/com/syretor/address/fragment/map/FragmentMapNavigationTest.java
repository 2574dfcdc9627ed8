/*
 * Starts the app in city 1 and taps the navigate button on the top-ten card labelled "داروخانه
 * شفا" in recyclerShops. It then checks that FragmentMapNavigation draws exactly one polyline on
 * the map in mapNavigationContainer. The route's first point is compared with the starting
 * position and its last point with the shop, each within 1e-4 degrees.
 */
package com.syretor.address.fragment.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * The route to a shop from a top-ten card's navigate button, against the stand-in server and
 * the Directions stand-in.
 */
@RunWith(AppTestRunner.class)
public class FragmentMapNavigationTest {

    @Test
    public void navigateDrawsTheRouteFromHereToTheShop() throws Exception {
        ActivityMain main = AppHost.start(1);

        AppHost.click(AppHost.row((ViewGroup) main.findViewById(R.id.recyclerShops), "داروخانه شفا")
                .findViewById(R.id.rippleNavigation));
        AppHost.settle();
        assertTrue(AppHost.screen() instanceof FragmentMapNavigation);
        List<Polyline> routes = AppHost.map(R.id.mapNavigationContainer).getPolylines();
        // Exactly one polyline, so a second route drawn on top would fail here.
        assertEquals(1, routes.size());
        List<LatLng> route = routes.get(0).getPoints();
        assertEquals(30.2839, route.get(0).latitude, 1e-4);
        assertEquals(57.0834, route.get(0).longitude, 1e-4);
        // The last point, read at index size minus one, must match the shop's coordinates.
        assertEquals(30.2859, route.get(route.size() - 1).latitude, 1e-4);
        assertEquals(57.0784, route.get(route.size() - 1).longitude, 1e-4);
    }
}
