package com.syretor.address.fragment.market.edit.tab_advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Function;

/**
 * The owner of the seed's first shop adds news, business and recruitment ads and an
 * offer from the shop's tabs; then the rules of the offer's dates.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvertiseTabsTest {

    private FragmentEditMarketProfile shop;

    /** The owner opens the first shop's tab, taps its add button and types the title into the form. */
    private View add(String tab, Function<FragmentEditMarketProfile, Fragment> fragment, String title) throws Exception {
        shop = AppHost.openMyShop("کافه نادری");
        AppHost.openTab(tab);
        AppHost.click(fragment.apply(shop).getView().findViewById(R.id.fabAdd));
        AppHost.settle();
        View form = AppHost.screen().getView();
        AppHost.type(form.findViewById(R.id.edtTitle), title);
        return form;
    }

    /**
     * Once saved: back on the shop's screen (which opens on its wall), the owner opens the tab again
     * and finds the title there; returns the row the server stored, taken out again as other tests
     * count the seed's rows.
     */
    private JSONObject saved(String table, String tab, Fragment fragment, String title) throws Exception {
        AppHost.settle();
        AppHost.tap(FragmentEditMarketProfile.ui.tabLayout, tab);
        // the pages slide on frames, which Robolectric draws only when asked
        AppHost.playFrames(FragmentEditMarketProfile.ui.viewPager);
        assertNotNull(AppHost.shown(fragment.getView(), title));
        JSONObject row = stored(table, title);
        StandIns.store().rows(table).remove(row);
        return row;
    }

    /** The row the server stored with the title, or null. */
    private JSONObject stored(String table, String title) {
        for (JSONObject row : StandIns.store().rows(table))
            if (title.equals(row.optString("title")))
                return row;
        return null;
    }

    @Test
    public void newsIsAddedWithItsPhoto() throws Exception {
        View form = add("Ads", s -> s.fragmentTabAds, "منوی زمستانه");
        AppHost.pick(form.findViewById(R.id.btnUpload), AppHost.picture("news.png", 60, 40));
        AppHost.click(form.findViewById(R.id.btnAdd));
        AppHost.click(AppHost.dialog().findViewById(R.id.btnSubmit));
        JSONObject news = saved("news", "Ads", shop.fragmentTabAds, "منوی زمستانه");
        assertTrue(news.getString("photo").startsWith(StandIns.filesUrl()));
    }

    /** Editing a news with a photo, the owner deletes it, picks another, deletes that too and saves. */
    @Test
    public void editedNewsLosesItsPhoto() throws Exception {
        shop = AppHost.openMyShop("کافه نادری");
        JSONObject news = StandIns.store().insert("news", new JSONObject().put("shop_id", 1).put("title", "منوی تابستانه")
                .put("description", "").put("photo", StandIns.filesUrl() + "old.png"));
        try {
            AppHost.openTab("Ads");
            AppHost.click(AppHost.row((android.view.ViewGroup) shop.fragmentTabAds.getView().findViewById(R.id.recyclerAds),
                    "منوی تابستانه").findViewById(R.id.imgMenu));
            AppHost.run(100);
            AppHost.tapOnScreen("Edit");
            AppHost.settle();
            View form = AppHost.screen().getView();
            AppHost.click(form.findViewById(R.id.imgDelete));
            AppHost.pick(form.findViewById(R.id.btnUpload), AppHost.picture("news2.png", 60, 40));
            AppHost.click(form.findViewById(R.id.imgDelete));
            AppHost.click(form.findViewById(R.id.btnAdd));
            AppHost.settle();
            assertEquals("emptyPhoto", news.getString("photo"));
        } finally {
            StandIns.store().rows("news").remove(news);
        }
    }

    @Test
    public void businessAdIsAddedInItsCategory() throws Exception {
        View form = add("Guild ads", s -> s.fragmentTabGuildAds, "همکاری با کافه");
        AppHost.click(form.findViewById(R.id.layoutSelectCategory));
        AppHost.run(100);
        AppHost.click((View) AppHost.shown(AppHost.dialog(), "رستوران و کافی شاپ").getParent());
        AppHost.click(AppHost.dialog().findViewById(R.id.btnSubmit));
        AppHost.click(form.findViewById(R.id.btnAdd));
        assertEquals(1, saved("business_ads", "Guild ads", shop.fragmentTabGuildAds, "همکاری با کافه").getInt("shop_category_id"));
    }

    @Test
    public void recruitmentAdIsAdded() throws Exception {
        View form = add("Recruitment ads", s -> s.fragmentTabRecruitmentAds, "استخدام صندوقدار");
        AppHost.click(form.findViewById(R.id.btnAdd));
        assertEquals(1, saved("ads", "Recruitment ads", shop.fragmentTabRecruitmentAds, "استخدام صندوقدار").getInt("shop_id"));
    }

    /** In the date dialog the field opens, moves the date shown (first today) by the months and picks it. */
    private void date(View form, int field, int months) throws Exception {
        AppHost.click(form.findViewById(field));
        AppHost.run(100);
        android.view.ViewGroup picker = (android.view.ViewGroup) AppHost.dialog().findViewById(R.id.persianDatePicker);
        NumberPicker year = (NumberPicker) picker.getChildAt(0);
        NumberPicker month = (NumberPicker) picker.getChildAt(1);
        NumberPicker day = (NumberPicker) picker.getChildAt(2);
        int target = month.getValue() - 1 + months;
        year.setValue(year.getValue() + Math.floorDiv(target, 12));
        month.setValue(Math.floorMod(target, 12) + 1);
        day.setValue(Math.min(day.getValue(), 29));
        AppHost.click(AppHost.dialog().findViewById(R.id.btnSubmit));
        AppHost.run(100);
    }

    /** The expected snack shows (a new snack waits for the last one to go). */
    private void assertSnack(int expected) throws InterruptedException {
        AppHost.runUntil(() -> G.resources.getString(expected).equals(snackText()));
        assertEquals(G.resources.getString(expected), snackText());
    }

    private String snackText() {
        View screen = AppHost.screen().getActivity().getWindow().getDecorView();
        TextView text = (TextView) screen.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void offerIsSavedWithASnackAndBecomesTheCountdown() throws Exception {
        View form = add("Offers", s -> s.fragmentTabOffers, "یلدا");
        date(form, R.id.txtStartDate, 0);
        date(form, R.id.txtEndDate, 1);
        AppHost.click(form.findViewById(R.id.radioNoDiscount));
        AppHost.click(form.findViewById(R.id.btnAdd));
        AppHost.click(AppHost.dialog().findViewById(R.id.btnSubmit));
        // the snack shows as the screen closes, with the server's answer
        assertSnack(R.string.success_offer);
        AppHost.settle();
        assertEquals("None", stored("offers", "یلدا").getString("type"));
        View card = shop.fragmentTabOffers.getView().findViewById(R.id.customCounter);
        assertEquals("یلدا", ((TextView) card.findViewById(R.id.txtAdTitle)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.counter).getVisibility());
        // the page shows its wall, counting down the new offer
        card = shop.fragmentTabWall.getView().findViewById(R.id.customCounter);
        assertTrue(card.isShown());
        assertEquals("یلدا", ((TextView) card.findViewById(R.id.txtAdTitle)).getText().toString());
        StandIns.store().rows("offers").remove(stored("offers", "یلدا"));
    }

    @Test
    public void offerDatesEndAfterTheStartAndSpanAtMost99Days() throws Exception {
        View form = add("Offers", s -> s.fragmentTabOffers, "بهار");
        AppHost.click(form.findViewById(R.id.radioNoDiscount));
        AppHost.click(form.findViewById(R.id.btnAdd));
        assertSnack(R.string.error_empty_start_date);
        date(form, R.id.txtStartDate, -3);
        AppHost.click(form.findViewById(R.id.btnAdd));
        assertSnack(R.string.error_empty_end_date);
        date(form, R.id.txtEndDate, -4);
        AppHost.click(form.findViewById(R.id.btnAdd));
        assertSnack(R.string.error_end_date_greater_than_start_date);
        // four months (120 days and more), then three (at most 93 days)
        date(form, R.id.txtEndDate, 5);
        AppHost.click(form.findViewById(R.id.btnAdd));
        assertSnack(R.string.error_end_date_than_start_date_less_than_100);
        date(form, R.id.txtEndDate, -1);
        AppHost.click(form.findViewById(R.id.btnAdd));
        assertNotNull(AppHost.dialog().findViewById(R.id.btnSubmit));
    }
}
