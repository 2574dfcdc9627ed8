package com.syretor.address.custom_view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's spinner with a floating label, built on the material-spinner library class. That
 * class puts its hint in front of the adapter's items, so the hint is position 0 and the
 * adapter's item k is position k + 1; callers rely on this (position 0 means "nothing chosen").
 * The library adds that row only when a hint is set, so a layout without one gets an empty hint.
 * setPaddingSafe comes from the library.
 */
public class MaterialSpinner extends fr.ganfra.materialspinner.MaterialSpinner {

    public MaterialSpinner(Context context) {
        super(context);
        ensureHint();
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        ensureHint();
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureHint();
    }

    private void ensureHint() {
        if (getHint() == null)
            setHint("");
    }
}
