package com.syretor.address.gallery;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition for DetailActivity: a page leaving towards the left slides away as usual; a
 * page leaving towards the right stays in place, fades out and shrinks to MIN_SCALE, so the next
 * page seems to come up from underneath.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0);
        } else if (position <= 0) {
            // Moving to the left, or current: plain slide.
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // Moving to the right: cancel the slide, fade and shrink with distance.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
