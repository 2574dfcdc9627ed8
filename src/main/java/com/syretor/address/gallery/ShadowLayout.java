package com.syretor.address.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a soft drop shadow under each visible child. shadowDepth runs from 0
 * (no shadow) to 1 (full shadow: the darkest and furthest offset down and to the right); it is a
 * property so DetailActivity can animate it with ObjectAnimator. The shadow follows each child's
 * translation and scale. Its soft edge is made of stacked translucent rectangles, which needs no
 * software layer.
 */
public class ShadowLayout extends FrameLayout {

    /**
     * Offset of the shadow and width of its soft edge at depth 1, in dp; darkness at depth 1.
     */
    private static final float MAX_OFFSET_DP = 8;
    private static final float EDGE_DP = 10;
    private static final int MAX_ALPHA = 0x80;
    private static final int STEPS = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final RectF step = new RectF();
    private float shadowDepth;

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShadowDepth(float depth) {
        if (depth != shadowDepth) {
            shadowDepth = depth;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (shadowDepth > 0) {
            float density = getResources().getDisplayMetrics().density;
            float offset = MAX_OFFSET_DP * density * shadowDepth;
            float edge = EDGE_DP * density;
            // Each rectangle adds its share; where all overlap the shadow is darkest.
            paint.setColor(Color.BLACK);
            paint.setAlpha(Math.max(1, Math.round(MAX_ALPHA * shadowDepth / STEPS)));

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != VISIBLE)
                    continue;

                bounds.set(0, 0, child.getWidth(), child.getHeight());
                child.getMatrix().mapRect(bounds);
                bounds.offset(child.getLeft() + offset, child.getTop() + offset);

                for (int s = 0; s < STEPS; s++) {
                    // From edge / 2 outside the child's outline to edge / 2 inside it.
                    float grow = edge / 2 - edge * s / (STEPS - 1);
                    step.set(bounds.left - grow, bounds.top - grow, bounds.right + grow, bounds.bottom + grow);
                    if (step.width() > 0 && step.height() > 0)
                        canvas.drawRoundRect(step, edge / 2, edge / 2, paint);
                }
            }
        }
        super.dispatchDraw(canvas);
    }
}
