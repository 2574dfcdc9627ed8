/*
 * Displays a caller-supplied list of markets on a map the user can view but not tap. The caller
 * passes the list through setMarketItems before init. addMapLayout hands that list reference to a
 * new FragmentMap and embeds the map after a 500 ms delay, hiding the progress bar when it does.
 * onDestroyView cancels the delayed embed if it has not run yet.
 */
package com.syretor.address.fragment.map;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.gps.GetLocation;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class FragmentMarketOnMap extends FragmentBase {

    private UI ui;
    GetLocation getLocation;
    double latitude = 0 , longitude = 0;
    /**
     * Defaults to an empty list, so the map gets an empty list when setMarketItems is never
     * called.
     */
    ArrayList<MarketItem> marketItems = new ArrayList<>();
    Runnable runnable;

    /**
     * Call before init; FragmentMap receives the reference held at addMapLayout time, so a later
     * call does not reach the map.
     */
    public void setMarketItems(ArrayList<MarketItem> marketItems) {
        this.marketItems = marketItems;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_market_on_map);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_market_on_map), Enums.ToolbarMode.BACK);
        // GetLocation is created here although this screen's map setup does not read it.
        getLocation = new GetLocation(this);
        addMapLayout();
    }

    @Override
    public void OnClearSearchClickListener() {
        super.OnClearSearchClickListener();


    }

    @Override
    protected void preCallService() {
        super.preCallService();


    }

    @Override
    public void onDestroyView() {
        // runnable is assigned only in addMapLayout, so it is still null if the view is destroyed
        // before init ran.
        if (runnable != null) {
            G.handler.removeCallbacks(runnable);
        }
        super.onDestroyView();
    }

    private void addMapLayout() {

        final FragmentMap fragmentMap = new FragmentMap();
        fragmentMap.showMyLocation(true);
        fragmentMap.setMapClickEnabled(false);
        // Passes the same list object, not a copy made here.
        fragmentMap.setMarketItems(marketItems);

        runnable = new Runnable() {
            @Override
            public void run() {
                ActivityMain.addMapFragment(R.id.mapMarketOnMapContainer, fragmentMap);
                ui.progressBar.setVisibility(View.GONE);
            }
        };
        // Embeds the map and hides the progress bar 500 ms later unless onDestroyView cancels it
        // first.
        G.handler.postDelayed(runnable, 500);


    }

    public class UI extends UIHelper {
        public Toolbar toolbar;
        public ProgressBar progressBar;

        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
