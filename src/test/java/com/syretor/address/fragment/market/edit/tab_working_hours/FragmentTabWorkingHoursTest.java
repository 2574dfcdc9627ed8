/*
 * Creates a Normal-plan shop, opens its editor and checks that the 24-hour toolbar badge is
 * hidden. It then sets full-time hours in the tab's dialog and checks that the tab shows its
 * full-time layout. It leaves and reopens the shop, and the badge must now be visible. @After
 * removes the shops created here.
 */
package com.syretor.address.fragment.market.edit.tab_working_hours;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FragmentTabWorkingHoursTest {

    @After
    public void removeNewShops() {
        AppHost.removeNewShops();
    }

    /** The owner opens the shop all day long; the tab shows it and the profile wears the 24-hour badge. */
    @Test
    public void ownerOpensTheShopAllDayLong() throws Exception {
        AppHost.newShop("داروخانه شبانه روزی", "Normal", 6);
        FragmentEditMarketProfile profile = AppHost.openMyShop("داروخانه شبانه روزی");
        assertEquals(View.GONE, FragmentEditMarketProfile.ui.img247Toolbar.getVisibility());

        AppHost.tap(FragmentEditMarketProfile.ui.tabLayout, "Working hours");
        AppHost.run(100);
        View tab = profile.fragmentTabWorkingHours.getView();
        AppHost.click(tab.findViewById(R.id.fabEdit));
        AppHost.run(100);
        // The hours dialog is its own window, so its views are found through topWindow, not the
        // screen's view.
        AppHost.topWindow().findViewById(R.id.chkWorkingHoursFullTime).performClick();
        AppHost.click(AppHost.topWindow().findViewById(R.id.btnWorkingHoursSubmit));
        AppHost.settle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutFullTime).getVisibility());

        AppHost.screen().getActivity().onBackPressed();
        AppHost.run(100);
        // Reopening through editShop builds the profile again, so the badge reflects the saved
        // hours, not the state left on screen.
        AppHost.editShop("داروخانه شبانه روزی");
        assertEquals(View.VISIBLE, FragmentEditMarketProfile.ui.img247Toolbar.getVisibility());
    }
}
