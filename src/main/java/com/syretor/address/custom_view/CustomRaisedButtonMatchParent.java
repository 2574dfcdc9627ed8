/*
 * A full-width variant of the raised button: it inflates its own match-parent layout but reads the
 * same CustomRaisedButton attributes. Each constructor stores the context and attributes and calls
 * initialize. initialize sets defaults from G.resources, lets getAttrs override them, then styles
 * the title and background. The class also keeps an enabled flag that the getter and setter read
 * and write, logging each access. Click listeners are passed to the inner ripple layout.
 */
package com.syretor.address.custom_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.G;

public class CustomRaisedButtonMatchParent extends LinearLayout{

    private int color;
    private String text = "";
    private float size;
    /**
     * Starts true and changes only through setEnable.
     */
    private boolean enabled = true;

    private Drawable backDrawable;

    private MaterialRippleLayout rippleRoot;

    Context context;
    AttributeSet attrs;
    LayoutInflater inflater;
    TextView txtTitle;
    /**
     * Holds the root returned by inflate, which is this view itself because the layout is attached
     * to it.
     */
    View view;

    public CustomRaisedButtonMatchParent(Context context) {
        super(context);
        this.context = context;
        // Without attributes, getAttrs is skipped and the resource defaults stay in place.
        attrs = null;
        inflater = LayoutInflater.from(context);

        initialize();
    }

    public CustomRaisedButtonMatchParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);

        initialize();
    }

    public CustomRaisedButtonMatchParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);

        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomRaisedButtonMatchParent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);

        initialize();
    }

    /**
     * Logs the current value at debug level on each call before returning it.
     */
    public boolean isEnable(){
        Log.d("LOG", "ENABLED: " + enabled);
        return enabled;
    }

    public void setEnable(boolean enabled){
        this.enabled = enabled;
        Log.d("LOG", "ENABLED: " + enabled);
    }

    /**
     * Updates the label only; the text field keeps the value read at construction.
     */
    public void setText(String text) {
        txtTitle.setText(text);
    }

    private void initialize() {
        color = G.resources.getColor(R.color.colorPrimary);
        backDrawable = G.resources.getDrawable(R.drawable.background_raised_button_white);
        size = G.resources.getDimension(R.dimen.h2);

        // Defaults are set first so getAttrs overrides only the attributes given in XML; it must
        // run before the values are applied below.
        if (attrs != null)
            getAttrs();

        // Attaching to this view makes the inflated layout its child, so findViewById searches
        // that content.
        view = inflater.inflate(R.layout.layout_custom_raised_button_match_parent, this, true);

        txtTitle = (TextView) view.findViewById(R.id.c_txtTitle);
        LinearLayout layoutRoot = (LinearLayout) view.findViewById(R.id.c_layoutRoot);
        rippleRoot = (MaterialRippleLayout) view.findViewById(R.id.c_rippleRoot);

        txtTitle.setTypeface(G.typeface);
        txtTitle.setText(text);
        txtTitle.setTextColor(color);
        // The size from getDimension is already in pixels, so the pixel unit keeps it from being
        // scaled a second time.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        layoutRoot.setBackgroundDrawable(backDrawable);

    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Taps are received through the ripple layout, so the listener is set there.
        rippleRoot.setOnClickListener(listener);
    }

    // Attribute indexes: 0 text, 1 text color, 2 background, 3 text size
    private void getAttrs() {
        // Uses the CustomRaisedButton styleable, so XML for this view takes the same four
        // attributes as the plain button.
        TypedArray typedArray = G.context.obtainStyledAttributes(attrs, R.styleable.CustomRaisedButton, 0, 0);

        // getString yields null if the text attribute is not set.
        text = typedArray.getString(0);
        color = typedArray.getColor(1, G.resources.getColor(R.color.colorPrimary));
        // Without this check an unset background would replace the default drawable with null.
        if (typedArray.hasValue(2))
            backDrawable = typedArray.getDrawable(2);
        size = typedArray.getDimension(3, G.resources.getDimension(R.dimen.h2));
        // Recycled only after all four reads; the array cannot be used after this.
        typedArray.recycle();
    }
}
