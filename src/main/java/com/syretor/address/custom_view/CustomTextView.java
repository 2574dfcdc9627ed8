/*
 * A TextView that applies one of the app's shared typefaces held on G. When the view is built from
 * XML, initialize reads an integer font style attribute and maps it through the FontStyle values
 * to a typeface. Without attributes, or with a value that matches no style, the regular G.typeface
 * is used. setFontStyle makes the same choice from an enum value at run time.
 */
package com.syretor.address.custom_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.G;

public class CustomTextView extends TextView {
    Context context;
    AttributeSet attrs;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.attrs = attrs;

        initialize();
    }

    /**
     * attrs stays null here, so initialize applies the regular typeface.
     */
    public CustomTextView(Context context) {
        super(context);
        this.context = context;

        initialize();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;

        initialize();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;

        initialize();
    }

    private void initialize() {
        Typeface typeface = G.typeface;

        if (attrs != null) {
            // Read only when attributes exist, since obtaining styled attributes needs the XML
            // set.
            TypedArray fontStyles = G.context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);

            // Index 0 is the font style attribute
            int fontStyle = fontStyles.getInt(0, 0);
            // Recycled right after the single read; the comparisons below use only the copied int.
            fontStyles.recycle();

            // A missing attribute gives 0, which matches regular; a stored 3 matches medium and
            // picks G.typeface_m, and a value above 4 keeps the regular face.
            if (FontStyle.regular.getValue() == fontStyle)
                typeface = G.typeface;
            else if (FontStyle.bold.getValue() == fontStyle)
                typeface = G.typeface_b;
            else if (FontStyle.medium.getValue() == fontStyle)
                typeface = G.typeface_m;
            else if (FontStyle.light.getValue() == fontStyle)
                typeface = G.typeface_l;
            else if (FontStyle.ultralight.getValue() == fontStyle)
                typeface = G.typeface_ul;
        }

        setTypeface(typeface);
    }

    /**
     * A null argument matches no branch and leaves the regular typeface.
     */
    public void setFontStyle(FontStyle fontStyle) {
        Typeface typeface = G.typeface;

        if (fontStyle == FontStyle.regular)
            typeface = G.typeface;
        else if (fontStyle == FontStyle.bold)
            typeface = G.typeface_b;
        else if (fontStyle == FontStyle.light)
            typeface = G.typeface_l;
        else if (fontStyle == FontStyle.medium)
            typeface = G.typeface_m;
        else if (fontStyle == FontStyle.ultralight)
            typeface = G.typeface_ul;

        setTypeface(typeface);
    }

    /**
     * initialize compares these integers with the stored attribute, so changing one changes which
     * XML value selects that face.
     */
    public enum FontStyle {
        regular(0), bold(1), light(2), medium(3), ultralight(4);

        public int value;

        FontStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
