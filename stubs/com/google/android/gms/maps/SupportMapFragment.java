package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A stand-in for Google Maps, not the library: a support Fragment whose view is a plain View
 * standing for the drawn map. A short tap on it goes to the GoogleMap.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null)
            map = new GoogleMap(inflater.getContext().getApplicationContext());
        MapView view = new MapView(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    /**
     * The map, once this fragment's view exists; null before.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public void onDestroy() {
        if (map != null)
            map.setMyLocationEnabled(false);
        super.onDestroy();
    }

    private static class MapView extends View {

        private final GoogleMap map;
        private final int touchSlop;
        private float downX, downY;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop)
                    map.tap(event.getX(), event.getY());
            }
            return true;
        }
    }
}
