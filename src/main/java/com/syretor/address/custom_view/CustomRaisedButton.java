/*
 * A compound button built by inflating a layout that holds a title TextView, a background
 * LinearLayout and a MaterialRippleLayout. Each constructor stores the context and attributes,
 * then calls initialize. initialize sets defaults from G.resources, lets getAttrs override them,
 * inflates the layout into this view and applies the values. Click listeners are passed to the
 * inner ripple layout instead of this view.
 */
package com.syretor.address.custom_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.G;

public class CustomRaisedButton extends LinearLayout{

    /**
     * Text color, title text and size in pixels start as defaults; initialize reads them once,
     * when it styles the title.
     */
    private int color;
    private String text = "";
    private float size;

    private Drawable backDrawable;

    private MaterialRippleLayout rippleRoot;

    Context context;
    AttributeSet attrs;
    LayoutInflater inflater;
    TextView txtTitle;

    public CustomRaisedButton(Context context) {
        super(context);
        this.context = context;
        // With no attributes, initialize skips getAttrs and keeps the resource defaults.
        attrs = null;
        inflater = LayoutInflater.from(context);

        initialize();
    }

    public CustomRaisedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);

        initialize();
    }

    public CustomRaisedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);

        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomRaisedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);

        initialize();
    }

    /**
     * Changes only the shown label; the text field keeps the value read at construction.
     */
    public void setText(String text) {
        txtTitle.setText(text);
    }

    private void initialize() {
        color = G.resources.getColor(R.color.colorPrimary);
        backDrawable = G.resources.getDrawable(R.drawable.background_raised_button_white);
        size = G.resources.getDimension(R.dimen.h2);

        // Defaults come first so that getAttrs replaces only what the XML defines, and this must
        // run before the values are applied below.
        if (attrs != null)
            getAttrs();

        // With attach set to true the layout becomes a child of this LinearLayout, and the view
        // returned is this one, so the lookups below search its children.
        View view = inflater.inflate(R.layout.layout_custom_raised_button, this, true);

        txtTitle = (TextView) view.findViewById(R.id.c_txtTitle);
        LinearLayout layoutRoot = (LinearLayout) view.findViewById(R.id.c_layoutRoot);
        rippleRoot = (MaterialRippleLayout) view.findViewById(R.id.c_rippleRoot);

        txtTitle.setTypeface(G.typeface);
        txtTitle.setText(text);
        txtTitle.setTextColor(color);
        // getDimension already returns pixels, so the pixel unit avoids scaling twice; for
        // example, 20sp on a screen with scale 2 arrives as 40 and is shown at 40px.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        layoutRoot.setBackgroundDrawable(backDrawable);

    }

    /**
     * The listener goes to the ripple layout, so it fires on taps that the ripple layout receives.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        rippleRoot.setOnClickListener(listener);
    }

    // Attribute indexes: 0 text, 1 text color, 2 background, 3 text size
    private void getAttrs() {
        TypedArray typedArray = G.context.obtainStyledAttributes(attrs, R.styleable.CustomRaisedButton, 0, 0);

        // getString returns null when the attribute is absent.
        text = typedArray.getString(0);
        color = typedArray.getColor(1, G.resources.getColor(R.color.colorPrimary));
        // getDrawable would give null for an unset attribute, so this check keeps the default
        // white background.
        if (typedArray.hasValue(2))
            backDrawable = typedArray.getDrawable(2);
        size = typedArray.getDimension(3, G.resources.getDimension(R.dimen.h2));
        // The array goes back to the pool after all reads and must not be touched afterwards.
        typedArray.recycle();
    }

}
