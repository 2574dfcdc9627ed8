package com.syretor.address.custom_view.FlippableStackView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that shows its pages as a stack of cards (see StackPageTransformer). It opens on the
 * adapter's last page, which is the front card, with the earlier pages stacked behind it. In the
 * VERTICAL orientation cards are dragged up and down: touch coordinates are swapped before the
 * ViewPager reads them, and swapped back before children see them.
 */
public class FlippableStackView extends ViewPager {

    private StackPageTransformer.Orientation orientation = StackPageTransformer.Orientation.HORIZONTAL;

    public FlippableStackView(Context context) {
        super(context);
    }

    public FlippableStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call before setAdapter. numberOfStacked is how many cards show behind the front one.
     */
    public void initStack(int numberOfStacked, StackPageTransformer.Orientation orientation) {
        this.orientation = orientation;
        // Later pages are drawn over earlier ones, so the current page covers the stack.
        setPageTransformer(false, new StackPageTransformer(numberOfStacked, orientation));
        // Keeps the stacked pages (and the one about to join the stack) created.
        setOffscreenPageLimit(numberOfStacked + 1);
        if (orientation == StackPageTransformer.Orientation.VERTICAL)
            setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && adapter.getCount() > 0)
            setCurrentItem(adapter.getCount() - 1, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (orientation != StackPageTransformer.Orientation.VERTICAL)
            return super.onInterceptTouchEvent(ev);

        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (orientation != StackPageTransformer.Orientation.VERTICAL)
            return super.onTouchEvent(ev);

        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Maps the vertical position onto the horizontal axis and back, scaled to each axis' length;
     * applying it twice restores the event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float x = ev.getX();
        float y = ev.getY();
        ev.setLocation(y / height * width, x / width * height);
        return ev;
    }
}
