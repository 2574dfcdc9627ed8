package com.syretor.address.fragment.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map and passes touches on to the open info window. The map only draws the window's
 * view as a picture, so its buttons never see a touch; here every touch is moved into the window's
 * own coordinates and dispatched to that view first. The window stands centred above its marker,
 * with its bottom bottomOffsetPixels above the marker's point (the height of the pin).
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * Called each time the window of a marker is filled, so touches go to the window shown now.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    /**
     * A touch the window takes does not reach the map, so a tap on a window button is not also a
     * map click.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (map != null && marker != null && infoWindow != null && marker.isInfoWindowShown()) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent windowEvent = MotionEvent.obtain(ev);
            windowEvent.offsetLocation(-point.x + infoWindow.getWidth() / 2f,
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            handled = infoWindow.dispatchTouchEvent(windowEvent);
            windowEvent.recycle();
        }
        return handled || super.dispatchTouchEvent(ev);
    }
}
