package com.syretor.address.custom_view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that places its children side by side and starts a new row when the next child does
 * not fit in the width left. Each child's LayoutParams give the gap after it in its row and the
 * gap below its row (pixels). Rows run from the right when the layout direction is right-to-left.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();

        // With no width limit everything goes in one row.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - paddingH;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        int[] size = placeChildren(available, false);

        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : size[0] + paddingH;
        if (widthMode == MeasureSpec.AT_MOST)
            width = Math.min(width, widthSize);

        setMeasuredDimension(width, resolveSize(size[1] + paddingV, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the children in order, wrapping rows at available. With layout true, lays each child
     * out. Returns the width of the widest row and the total height, both without padding.
     */
    private int[] placeChildren(int available, boolean layout) {
        boolean rtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int rowSpacing = 0;
        int maxRowWidth = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // A child that does not fit starts a new row, unless it is the first in its row.
            if (x > 0 && x + childWidth > available) {
                y += rowHeight + rowSpacing;
                x = 0;
                rowHeight = 0;
                rowSpacing = 0;
            }

            if (layout) {
                int left = rtl
                        ? getWidth() - getPaddingRight() - x - childWidth
                        : getPaddingLeft() + x;
                int top = getPaddingTop() + y;
                child.layout(left, top, left + childWidth, top + childHeight);
            }

            maxRowWidth = Math.max(maxRowWidth, x + childWidth);
            x += childWidth + params.horizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
            rowSpacing = Math.max(rowSpacing, params.verticalSpacing);
        }

        return new int[]{maxRowWidth, y + rowHeight};
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Children wrap their content; the spacings are in pixels.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public int horizontalSpacing;
        public int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
