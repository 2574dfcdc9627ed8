package com.syretor.address.custom_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by the ratio of the drawable it shows (intrinsic
 * height / intrinsic width), so a picture of any shape fills the width without cropping or
 * bands. With a height fixed by the layout, or without a drawable of known size, it measures
 * like a plain ImageView. Setting a drawable of another size lays the view out again (ImageView
 * requests that itself).
 */
public class DynamicHeightImageView extends ImageView {

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // A height fixed by the layout wins over the ratio.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = drawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();

        float ratio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int height = Math.round(contentWidth * ratio) + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }
}
