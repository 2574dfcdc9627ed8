/*
 * Shows a route from the device's current location to a destination the caller supplies through
 * setLatitude and setLongitude. addMapLayout builds a FragmentMap with map clicks disabled and
 * embeds it after a 500 ms delay on G.handler. Once the map attaches, the destination marker is
 * added and doNavigation is called from the GetLocation position. The coordinates must be set
 * before init; onDestroyView cancels the delayed embed.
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
import com.syretor.address.utility.main.UIHelper;
import com.google.android.gms.maps.model.LatLng;

public class FragmentMapNavigation extends FragmentBase {

    private UI ui;
    GetLocation getLocation;
    /**
     * The destination; when both are 0 no marker or route is drawn.
     */
    double latitude = 0 ,  longitude = 0;
    Runnable runnable;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_map_navigation);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_map_navigation), Enums.ToolbarMode.BACK);
        // Must exist before the map attaches, because onAttach reads the route origin from it.
        getLocation = new GetLocation(this);
        addMapLayout();
    }

    @Override
    public void onDestroyView() {
        // Cancels the delayed embed so it cannot run against a destroyed view.
        G.handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    @Override
    public void OnClearSearchClickListener() {
        super.OnClearSearchClickListener();

    }

    @Override
    protected void preCallService() {
        super.preCallService();


    }

    private void addMapLayout() {

        final FragmentMap fragmentMap = new FragmentMap();
        fragmentMap.showMyLocation(true);
        // Clicks are off, so the user cannot move the destination.
        fragmentMap.setMapClickEnabled(false);

        runnable = new Runnable() {
            @Override
            public void run() {
                ActivityMain.addMapFragment(R.id.mapNavigationContainer, fragmentMap);
                ui.progressBar.setVisibility(View.GONE);
            }
        };
        // The map appears only after 500 ms; the progress bar stays visible until then.
        G.handler.postDelayed(runnable, 500);

        fragmentMap.setOnAttachedToActivity(new FragmentMap.OnAttachedToActivity() {
            @Override
            public void onAttach() {

                // Uses "or", unlike the edit screen. Example: (0, 51.4) still counts as a
                // destination; only (0, 0) is skipped.
                if(latitude != 0.0 || longitude != 0.0)
                {
                    fragmentMap.addMarker(new LatLng(latitude,longitude));
                    // The origin is read from GetLocation at attach time, not when the destination
                    // was set.
                    fragmentMap.doNavigation(new LatLng(getLocation.getLatitude(),getLocation.getLongitude()),new LatLng(latitude,longitude));
                }

            }
        });


    }

    public class UI extends UIHelper {
        public Toolbar toolbar;
        public ProgressBar progressBar;

        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
