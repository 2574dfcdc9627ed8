/*
 * Gives the edit text one of the shared typefaces held in G, chosen by a font style read from its
 * XML attributes. Every constructor runs the same initialize. With no attributes, or no style
 * value in them, the regular style is used.
 */
package com.syretor.address.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syretor.address.R;
import com.syretor.address.app.G;

/**
 * EditText in the app's typefaces. The font style attribute is the one CustomTextView reads
 * (R.styleable.CustomTextView, index 0, values of CustomTextView.FontStyle); without it the
 * regular typeface is used.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        initialize(null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        int fontStyle = CustomTextView.FontStyle.regular.getValue();

        if (attrs != null) {
            // The style is read through the CustomTextView styleable, so both views take the same
            // attribute; recycle hands the array back and must come after the read.
            TypedArray fontStyles = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
            fontStyle = fontStyles.getInt(0, fontStyle);
            fontStyles.recycle();
        }

        // A style value that matches none of the branches below keeps this regular typeface.
        Typeface typeface = G.typeface;
        if (fontStyle == CustomTextView.FontStyle.bold.getValue())
            typeface = G.typeface_b;
        else if (fontStyle == CustomTextView.FontStyle.medium.getValue())
            typeface = G.typeface_m;
        else if (fontStyle == CustomTextView.FontStyle.light.getValue())
            typeface = G.typeface_l;
        else if (fontStyle == CustomTextView.FontStyle.ultralight.getValue())
            typeface = G.typeface_ul;

        setTypeface(typeface);
    }
}
