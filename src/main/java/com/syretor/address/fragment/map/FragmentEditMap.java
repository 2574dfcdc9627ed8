/*
 * Lets the user pick a point on a map and hands it back to whoever opened this screen.
 * addMapLayout builds a FragmentMap with map clicks enabled, then posts a runnable that embeds it
 * after 500 ms and hides the progress bar. Each map tap overwrites the shared latitude and
 * longitude fields. The submit button passes those fields to the OnSuccessFullyResult callback and
 * pops the back stack. Callers set the starting coordinates and the callback before init runs. If
 * either starting coordinate is zero, the initial marker falls back to the GetLocation position.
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
import com.syretor.address.custom_view.CustomRaisedButton;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.gps.GetLocation;
import com.syretor.address.utility.main.UIHelper;

public class FragmentEditMap extends FragmentBase {

    private UI ui;
    GetLocation getLocation;
    /**
     * Both start at 0, which onAttach reads as "no starting point", so a point with either
     * coordinate exactly 0 also counts as unset.
     */
    double latitude = 0 ,  longitude = 0;
    /**
     * Held so onDestroyView can cancel the pending embed if the view goes away within the 500 ms
     * delay.
     */
    Runnable runnable;
    OnSuccessFullyResult onSuccessfullyResult;
    /**
     * Optional; when it is null, pressing submit only closes the screen and the chosen point goes
     * nowhere.
     */
    public void setOnSuccessfullyResult(OnSuccessFullyResult onSuccessfullyResult) {
        this.onSuccessfullyResult = onSuccessfullyResult;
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
        setResourceId(R.layout.fragment_edit_map);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_map_edit_location), Enums.ToolbarMode.BACK);
        // Created before addMapLayout because the onAttach listener reads it as the fallback
        // marker position.
        getLocation = new GetLocation(this);
        addMapLayout();

        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback runs before the pop, so the receiver gets the coordinates while
                // this fragment is still on the stack.
                if(onSuccessfullyResult != null)
                    onSuccessfullyResult.onResult(latitude , longitude);

                ActivityMain.fragmentManager.popBackStackImmediate();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removing the pending runnable stops it from touching ui.progressBar or adding the map
        // into a destroyed view.
        G.handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    @Override
    public void OnClearSearchClickListener() {
        super.OnClearSearchClickListener();


    }

    private void addMapLayout() {

        final FragmentMap fragmentMap = new FragmentMap();
        fragmentMap.showMyLocation(true);
        fragmentMap.setMapClickEnabled(true);

        // Every tap replaces both fields and nothing is sent until submit, so the last tap wins.
        fragmentMap.setOnSelectLocationOnMap(new FragmentMap.OnSelectLocationOnMap() {
            @Override
            public void onSelect(double lat, double lng) {
                latitude = lat ;
                longitude = lng ;
            }
        });

        runnable = new Runnable() {
            @Override
            public void run() {
                ActivityMain.addMapFragment(R.id.mapEditContainer, fragmentMap);
                ui.progressBar.setVisibility(View.GONE);
            }
        };
        // The map is added only after 500 ms on G.handler; until then the progress bar stays
        // visible.
        G.handler.postDelayed(runnable, 500);

        fragmentMap.setOnAttachedToActivity(new FragmentMap.OnAttachedToActivity() {
            @Override
            public void onAttach() {

                // Example: after setLatitude(35.7) and setLongitude(51.4) the marker goes there.
                // If setLatitude was never called, latitude is still 0, so the GetLocation fix is
                // used. If that fix also has a zero coordinate, no marker is set.
                if(latitude != 0.0 && longitude != 0.0)
                    fragmentMap.setMyLocationMarker(latitude,longitude);
                else if(getLocation.getLatitude() != 0.0 && getLocation.getLongitude() != 0.0)
                    fragmentMap.setMyLocationMarker(getLocation.getLatitude(),getLocation.getLongitude());

            }
         });


    }

    /**
     * Receives the final coordinates when submit is pressed.
     */
    public interface OnSuccessFullyResult{
        public void onResult(double lat , double lng);
    }
    public class UI extends UIHelper {
        public Toolbar toolbar;
        public CustomRaisedButton btnSubmit;
        public ProgressBar progressBar;

        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
