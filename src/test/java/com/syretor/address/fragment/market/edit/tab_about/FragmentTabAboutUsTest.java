/*
 * Drives the About tab of a newly created shop through its screens. It opens the owner's shop,
 * taps the tab and opens the editor, then checks the length counter against input that is one
 * letter too long. It then submits a short text and reads it back from the shop's JSON row and
 * from the tab's text view. The @After hook removes the shops the test created.
 */
package com.syretor.address.fragment.market.edit.tab_about;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FragmentTabAboutUsTest {

    @After
    public void removeNewShops() {
        AppHost.removeNewShops();
    }

    /** The owner edits the about text (at most 1000 letters); the server keeps it and the tab shows it. */
    @Test
    public void ownerEditsTheAboutText() throws Exception {
        JSONObject shop = AppHost.newShop("نانوایی سنگک", "Advance", 3);
        FragmentEditMarketProfile profile = AppHost.openMyShop("نانوایی سنگک");

        AppHost.tap(FragmentEditMarketProfile.ui.tabLayout, "About us");
        AppHost.run(100);
        AppHost.click(profile.fragmentTabAboutUs.getView().findViewById(R.id.fabEdit));
        AppHost.run(100);
        // the field takes at most the 1000 letters its counter counts to
        AppHost.type(AppHost.screen().getView().findViewById(R.id.edtAbout), new String(new char[1001]).replace('\0', 'a'));
        // The string is built from 1001 NUL characters turned into 'a', one over the limit. The
        // counter reads 1000/1000, so the field dropped the last letter.
        assertEquals("1000/1000", ((TextView) AppHost.screen().getView().findViewById(R.id.txtLimit)).getText().toString());
        AppHost.type(AppHost.screen().getView().findViewById(R.id.edtAbout), "نان تازه هر روز");
        AppHost.click(AppHost.screen().getView().findViewById(R.id.btnSubmit));
        AppHost.settle();

        // The row that newShop returned is read after the submit, so it shows what the server
        // kept.
        assertEquals("نان تازه هر روز", shop.getString("about_shop"));
        assertEquals("نان تازه هر روز", ((TextView) profile.fragmentTabAboutUs.getView().findViewById(R.id.txtDesc)).getText().toString());
    }
}
