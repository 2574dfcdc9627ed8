package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * A stand-in for the easyandroidanimations library, not the library: a puff-out, where the view
 * grows to SCALE times its size while fading out, then is hidden. The listener is called at the
 * end. Built on ViewPropertyAnimator.
 */
public class PuffOutAnimation extends Animation {

    private static final float SCALE = 4f;

    private final View view;
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private long duration = 500;
    private AnimationListener listener;

    public PuffOutAnimation(View view) {
        this.view = view;
    }

    public PuffOutAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public PuffOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public PuffOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        view.animate()
                .scaleX(SCALE)
                .scaleY(SCALE)
                .alpha(0)
                .setInterpolator(interpolator)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator keeps its listener; later animations must not
                        // call this one.
                        view.animate().setListener(null);
                        view.setVisibility(View.INVISIBLE);
                        if (listener != null)
                            listener.onAnimationEnd(PuffOutAnimation.this);
                    }
                });
    }
}
