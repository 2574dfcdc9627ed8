/*
 * Robolectric checks of ActivityMain's back key. Back pops a screen opened over the home screen,
 * back on the home screen finishes the activity, and back with the drawer open closes only the
 * drawer. Each test starts from setUp's fully set-up activity, with the home screen already
 * committed to the container.
 */
package com.syretor.address;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private ActivityMain activity;

    @Before
    public void setUp() {
        // A chosen city keeps the home screen from opening the city choice over itself.
        AppPreferences.set(Enums.PreferencesKey.CITY_ID, 1);
        // The splash screen puts the database in place before the main screen starts.
        DataBaseHelper.copyDataBase();
        // setup() runs create, start and resume. Idling the main looper then runs the posted
        // fragment work, so FragmentHome is in the container before any test looks.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment currentScreen() {
        return ActivityMain.fragmentManager.findFragmentById(R.id.layoutMainContainer);
    }

    @Test
    public void openedScreenIsPoppedByBackAndBackOnHomeFinishes() {
        assertTrue(currentScreen() instanceof FragmentHome);

        Fragment screen = new Fragment();
        ActivityMain.openFragment(screen, true);
        // Idle so the fragment transaction has run before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(screen, currentScreen());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentScreen() instanceof FragmentHome);
        assertFalse(activity.isFinishing());

        // No idle follows: the test expects finishing to be marked as soon as back is handled on
        // the home screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheOpenDrawerAndKeepsTheScreen() throws Exception {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayoutMain);
        View drawer = activity.findViewById(R.id.layoutMainDrawer);

        AppHost.toggleDrawer(activity);
        assertTrue(drawerLayout.isDrawerOpen(drawer));

        activity.onBackPressed();
        // The closing slide is played before checking. isDrawerVisible, not isDrawerOpen, is
        // checked, since it stays true while any part of the drawer still shows.
        AppHost.slideDrawer(activity);
        assertFalse(drawerLayout.isDrawerVisible(drawer));
        assertTrue(currentScreen() instanceof FragmentHome);
        assertFalse(activity.isFinishing());
    }
}
