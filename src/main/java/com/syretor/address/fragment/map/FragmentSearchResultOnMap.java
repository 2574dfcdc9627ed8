/*
 * Lets the user browse markets on a map by category and sub-category. Categories come from the
 * local database and fill a ViewPager. When the adapter reports a category tap, its sub-categories
 * are loaded into checkboxes, all checked, and page 0 is requested from WebModule.proSearch with
 * the device location. Each parsed response appends to markets and rebuilds the map from the whole
 * list; the more button asks for the next page. Changing the category or any checkbox clears
 * markets and restarts at page 0. The navigation drawer is locked from onStart until onStop.
 */
package com.syretor.address.fragment.map;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.adapter.AdapterPagerSearchMapCategory;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.gps.GetLocation;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearchResultOnMap extends FragmentBase implements AdapterPagerSearchMapCategory.OnItemViewClickListener {

    UI ui;
    Runnable runnable;
    GetLocation getLocation;

    /**
     * Zero-based page sent to proSearch; reset to 0 on every selection change and raised only by
     * the more button.
     */
    int pageIndex = 0;

    private ArrayList<CategoryItem> categories = new ArrayList<>();
    private ArrayList<CategoryItem> subCategories = new ArrayList<>();
    /**
     * Accumulates across pages; the same list object is handed to every new FragmentMap.
     */
    private ArrayList<MarketItem> markets = new ArrayList<>();

    @Override
    public void onClick(int categoryId) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        // The old list is emptied before the database result replaces the reference; checkbox
        // listeners read the field when they fire, so they see the new list.
        subCategories.clear();
        subCategories = dataBaseHelper.getSubCategories(categoryId);
        dataBaseHelper.close();

        // addSubCategories marks every new sub-category selected, so the request below searches
        // all of them.
        addSubCategories();

        pageIndex = 0;
        markets.clear();

        getMarketsFromWebservice();

        Log.d("LOG", "SUBCATEGORIES: " + subCategories.size());
    }

    private void getMarketsFromWebservice() {
        // Falls back to "" and 0 when the preferences hold no value.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        int cityId = AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0);

        ArrayList<CategoryItem> selectedSubCategories = new ArrayList<>();
        for (int i = 0; i < subCategories.size(); i++) {
            if (subCategories.get(i).selected)
                selectedSubCategories.add(subCategories.get(i));
        }

        // With no box ticked, no request is sent: paging resets, markets is emptied, the map is
        // rebuilt empty and a snackbar explains why.
        if(selectedSubCategories.size() == 0){

            ui.rippleMore.setVisibility(View.GONE);
            pageIndex = 0;
            markets.clear();

            addMapLayout();

            showSnack(G.resources.getString(R.string.error_empty_sub_category));
        }else {
            showDialogLoading();
            // The location is read from GetLocation at request time; the other string filters are
            // sent empty.
            WebModule.proSearch(pageIndex, deviceId, "", "", getLocation.getLatitude() + "", getLocation.getLongitude() + "", cityId, selectedSubCategories, "", onResultListener);
        }
    }

    private void addSubCategories() {

        // Clears the previous category's checkboxes so only the current ones remain.
        ui.layoutSubCategoryContainer.removeAllViews();

        for (int i = 0; i < subCategories.size(); i++) {
            View subCategoryView = G.inflater.inflate(R.layout.layout_item_map_sub_category, ui.layoutSubCategoryContainer, false);
            final CheckBox checkBox = (CheckBox) subCategoryView.findViewById(R.id.checkBox);
            checkBox.setTypeface(G.typeface);
            checkBox.setText(subCategories.get(i).title);

            // The box is checked before its listener is attached, so this initial check does not
            // fire one request per checkbox.
            checkBox.setChecked(true);
            subCategories.get(i).selected = true;

            ui.layoutSubCategoryContainer.addView(subCategoryView);

            // Copied into a final local so the anonymous listener can capture the index.
            final int finalI = i;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        subCategories.get(finalI).selected = true;
                    else
                        subCategories.get(finalI).selected = false;

                    // Each toggle starts over from page 0 with an empty list; if this leaves
                    // nothing selected, the empty-selection path runs instead of a request.
                    pageIndex = 0;
                    markets.clear();
                    getMarketsFromWebservice();
                }
            });
        }
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        try {


            // A missing key or a wrong type throws JSONException, caught below. markets keeps the
            // items parsed before the failure, and the map is not rebuilt.
            JSONArray data = result.getJSONArray("Data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);

                MarketItem market = new MarketItem();

                market.setId(object.getInt("id"));
                // Nullable fields get defaults: user_id -1, fast_call "", has_off 0, logo "". The
                // other fields are required.
                market.setUserId(object.isNull("user_id") ? -1 : object.getInt("user_id"));
                market.setFastCall(object.isNull("fast_call") ? "" : object.getString("fast_call"));
                market.setTitle(object.getString("title"));
                market.setLatitude(object.getString("latitude"));
                market.setLongitude(object.getString("longitude"));
                market.setDistance(object.getInt("distance"));
                market.setHasOff(object.isNull("has_off") ? 0 : object.getInt("has_off"));
                market.setSpecialStatus(object.getString("special_status"));
                market.setLogo(object.isNull("logo") ? "" : object.getString("logo"));

                markets.add(market);
            }
            // Checks the total gathered so far, not this page, so an empty later page does not
            // trigger the no-data snackbar.
            if (markets.size() == 0) {
                ui.rippleMore.setVisibility(View.GONE);
                Common.Log("Loading","A1");

                showSnack(G.resources.getString(R.string.success_no_data));
            } else {
                ui.rippleMore.setVisibility(View.VISIBLE);
                Common.Log("Loading","A2");
            }


            // A page shorter than 10 is treated as the last page. Example: 7 items hide the more
            // button. The button is also hidden once pageIndex reaches 20, even after a full page.
            if (data.length() < 10 || pageIndex == 20){
                Common.Log("Loading","A3 : " +data.length() + " pageIndex: "+pageIndex + " market : "+markets.size());
                ui.rippleMore.setVisibility(View.GONE);
            }

            // Rebuilds the map on every response with the full accumulated list.
            addMapLayout();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_search_result_on_map);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Locked while this screen is visible; onStop unlocks it.
        ActivityMain.lockNavigationDrawer();
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        // Shows an empty map before any category is chosen.
        addMapLayout();

        ui.rippleMore.setVisibility(View.GONE);
        // Set before any listener can call getMarketsFromWebservice, which reads the location from
        // it.
        getLocation = new GetLocation(this);

        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        // Categories are loaded once per init; only sub-categories are reloaded on a tap.
        categories = dataBaseHelper.getCategories();
        dataBaseHelper.close();

        AdapterPagerSearchMapCategory adapterPagerSearchMapCategory = new AdapterPagerSearchMapCategory(G.context, this, categories);
        ui.viewPager.setAdapter(adapterPagerSearchMapCategory);
        ui.viewPager.setCurrentItem(0);

        // Step size for the arrow buttons: each press moves the pager by this many items.
        final int columns = G.resources.getInteger(R.integer.category_count_on_map);

        ui.imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = ui.viewPager.getCurrentItem();
                // Example with columns 4 and 10 categories: from item 8, 12 > 10, so it jumps to
                // item 9; from item 4 it moves to item 8.
                if (columns + currentItem > categories.size())
                    ui.viewPager.setCurrentItem(categories.size() - 1);
                else
                    ui.viewPager.setCurrentItem(columns + currentItem);
            }
        });

        ui.imgLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentItem = ui.viewPager.getCurrentItem();
                // Example with columns 4: from item 2 the result would be -2, so it clamps to 0;
                // from item 6 it moves to item 2.
                if (currentItem - columns < 0)
                    ui.viewPager.setCurrentItem(0);
                else
                    ui.viewPager.setCurrentItem(currentItem - columns);
            }
        });

        ui.rippleMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This checks that sub-categories exist, not that any are ticked;
                // getMarketsFromWebservice handles the case where none are ticked.
                if (subCategories.size() != 0) {
                    pageIndex++;
                    getMarketsFromWebservice();
                } else
                    showSnack(G.resources.getString(R.string.error_empty_sub_category));
            }
        });

        ViewTreeObserver viewTreeObserver = ui.viewPager.getViewTreeObserver();
        // One-shot listener: after the first layout it fixes the pager's size, then removes itself
        // so its own size change does not retrigger it.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // getDimension already returns pixels, and applyDimension with COMPLEX_UNIT_PX
                // returns the value unchanged.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, G.resources.getDimension(R.dimen.category_extra_height_on_map), G.resources.getDisplayMetrics());
                param.width = ui.viewPager.getWidth();
                param.height = (int) px;
                ui.viewPager.setLayoutParams(param);

                ui.viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }



    private void addMapLayout() {

        final FragmentMap fragmentMap = new FragmentMap();
        fragmentMap.showMyLocation(true);
        fragmentMap.setMapClickEnabled(true);
        fragmentMap.setMarketItems(markets);
        // A fixed zoom with animation off, since the map is rebuilt after every response.
        fragmentMap.setZoom(11);
        fragmentMap.setAnimation(false);

        runnable = new Runnable() {
            @Override
            public void run() {
                ActivityMain.addMapFragment(R.id.mapContainer, fragmentMap);
                ui.progressBar.setVisibility(View.GONE);
            }
        };
        // The field keeps only the most recent runnable, which is the one onStop cancels.
        G.handler.postDelayed(runnable, 500);


    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending embed when the screen stops, before the drawer is unlocked again.
        G.handler.removeCallbacks(runnable);
        ActivityMain.unlockNavigationDrawer();
    }

    public class UI extends UIHelper {
        public LinearLayout layoutSubCategoryContainer;
        public ImageView imgLeft;
        public ImageView imgRight;
        public MaterialRippleLayout rippleMore;
        public ViewPager viewPager;
        public ProgressBar progressBar;
        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
