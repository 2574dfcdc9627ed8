package com.syretor.address.fragment.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window (see MapWrapperLayout). A press shows the
 * pressed background and a release inside the button confirms the click after a short delay, so
 * the pressed look is seen first. The window is a drawn picture, so the marker's window is redrawn
 * after each background change.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private static final int CONFIRM_DELAY_MS = 150;

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler();

    private Marker marker;
    private boolean pressed = false;

    private final Runnable confirmClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress())
                onClickConfirmed(view, marker);
        }
    };

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    /**
     * The marker whose window holds the button; it is passed to onClickConfirmed.
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Returns false, so the view's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();
        if (inside) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickRunnable, CONFIRM_DELAY_MS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // Moving out of the button cancels the press.
            endPress();
        }
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackgroundDrawable(bgDrawablePressed);
            if (marker != null)
                marker.showInfoWindow();
        }
    }

    /**
     * True when a press was ended here.
     */
    private boolean endPress() {
        if (!pressed)
            return false;
        pressed = false;
        handler.removeCallbacks(confirmClickRunnable);
        view.setBackgroundDrawable(bgDrawableNormal);
        if (marker != null)
            marker.showInfoWindow();
        return true;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
