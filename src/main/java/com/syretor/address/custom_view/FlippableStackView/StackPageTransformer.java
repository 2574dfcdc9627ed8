package com.syretor.address.custom_view.FlippableStackView;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Draws the pages of a FlippableStackView as a stack of cards. The current page is the front
 * card at the end of the swipe axis (bottom when VERTICAL, right when HORIZONTAL); up to
 * numberOfStacked earlier pages lie behind it, each smaller and peeking out further towards the
 * start of the axis. Later pages lie off the view and slide in over the stack when swiped back;
 * swiping the front card away towards the end of the axis reveals the card behind it.
 * <p>
 * Position is the one ViewPager hands to a transformer: 0 for the current page, -1 for the one
 * before, 1 for the one after, and fractions while swiping. For VERTICAL the ViewPager itself
 * still scrolls sideways (FlippableStackView turns vertical drags into horizontal ones), so the
 * sideways offset is cancelled here and the card is moved along Y instead.
 */
public class StackPageTransformer implements ViewPager.PageTransformer {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * Scale of the front card, and of the card deepest in the stack.
     */
    private static final float FRONT_SCALE = 0.85f;
    private static final float BACK_SCALE = 0.6f;

    private final int numberOfStacked;
    private final Orientation orientation;

    public StackPageTransformer(int numberOfStacked, Orientation orientation) {
        this.numberOfStacked = numberOfStacked;
        this.orientation = orientation;
    }

    @Override
    public void transformPage(View page, float position) {
        boolean vertical = orientation == Orientation.VERTICAL;
        int width = page.getWidth();
        int height = page.getHeight();
        int length = vertical ? height : width;

        // The front card's leading edge; the cards behind it share the room before that edge.
        float frontEdge = (1 - FRONT_SCALE) * length;

        float scale;
        float edge;
        float alpha = 1;

        if (position <= 0) {
            // 0 for the front card up to 1 for the card deepest in the stack.
            float depth = numberOfStacked > 0 ? Math.min(-position / numberOfStacked, 1) : 1;
            scale = FRONT_SCALE - (FRONT_SCALE - BACK_SCALE) * depth;
            edge = frontEdge * (1 - depth);
            // The card just beyond the stack fades in while the stack moves up to it.
            if (-position > numberOfStacked)
                alpha = Math.max(0, 1 - (-position - numberOfStacked));
        } else {
            // Later cards keep the front card's size and slide along the axis.
            scale = FRONT_SCALE;
            edge = frontEdge + position * length;
        }

        page.setAlpha(alpha);
        page.setScaleX(scale);
        page.setScaleY(scale);

        // ViewPager has put the page position * width to the side; the card is placed from here.
        float pagerOffset = -position * width;
        if (vertical) {
            page.setPivotX(width / 2f);
            page.setPivotY(0);
            page.setTranslationX(pagerOffset);
            page.setTranslationY(edge);
        } else {
            page.setPivotX(0);
            page.setPivotY(height / 2f);
            page.setTranslationX(pagerOffset + edge);
            page.setTranslationY(0);
        }
    }
}
