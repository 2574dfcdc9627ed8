package com.syretor.address.fragment.advertise;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.standin.StandIns;
import com.syretor.address.standin.Store;
import com.syretor.address.webservice.ErrorMessages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest opens the recruitment ads of the city from the drawer; the next page loads when
 * the list is scrolled to its end, and again after a page failed.
 */
@RunWith(AppTestRunner.class)
public class FragmentRecruitmentAdsTest {

    @Test
    public void theCitysAdsAreListedAndTheNextPageLoadsAtTheEnd() throws Exception {
        StandIns.start();
        Store store = StandIns.store();
        List<JSONObject> added = new ArrayList<>();
        try {
            // with the seed's ad of shop 1, eleven ads in Kerman: a page of ten and one more
            for (int i = 0; i < 10; i++)
                added.add(store.insert("ads", new JSONObject().put("shop_id", 4).put("title", "استخدام " + i)
                        .put("description", "").put("state", "Active").put("created_at", "1463190000000")));
            ActivityMain main = AppHost.startAsGuest();
            AppHost.openDrawer(main);
            AppHost.tapDrawerItem(main, "Recruitment ads");
            AppHost.runUntil(() -> AppHost.screen() instanceof FragmentRecruitmentAds);
            RecyclerView list = (RecyclerView) AppHost.screen().getView().findViewById(R.id.recyclerAds);
            TextView message = (TextView) AppHost.screen().getView().findViewById(R.id.txtMessage);
            AppHost.runUntil(() -> list.getAdapter().getItemCount() > 0);
            assertEquals(10, list.getAdapter().getItemCount());

            // the user swipes down the list to its end while the server fails on a broken row
            JSONObject broken = new JSONObject();
            added.add(broken);
            store.rows("ads").add(broken);
            AppHost.swipeToEndUntil(list, message, ErrorMessages.failure.getValue());
            store.rows("ads").remove(broken);

            // and swipes again
            AppHost.swipeUntilMoreThan(list, 10);
            assertEquals(11, list.getAdapter().getItemCount());
        } finally {
            store.rows("ads").removeAll(added);
        }
    }
}
