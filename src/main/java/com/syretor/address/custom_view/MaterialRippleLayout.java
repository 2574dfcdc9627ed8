package com.syretor.address.custom_view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's ripple container: a FrameLayout that draws a material ripple over its one child on
 * touch. All behaviour comes from the material-ripple library class; layouts name this class.
 */
public class MaterialRippleLayout extends com.balysv.materialripple.MaterialRippleLayout {

    public MaterialRippleLayout(Context context) {
        super(context);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
