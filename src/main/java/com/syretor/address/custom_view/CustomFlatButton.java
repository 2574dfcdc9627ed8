/*
 * Text button built from an inflated layout. initialize finds the title and the ripple wrapper,
 * reads text, color, size and font from XML attributes when they are given, and applies them to
 * the title. Clicks are routed to the ripple wrapper, and setText replaces the title text later.
 */
package com.syretor.address.custom_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.G;

public class CustomFlatButton extends LinearLayout {

    /**
     * Font choices, matched by value against the integer read from attribute index 0 in getAttrs.
     */
    public enum FontStyle {
        regular(0),bold(1),light(2),medium(3),ultralight(4);

         public int value;

        FontStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    MaterialRippleLayout rippleRoot;
    AttributeSet attrs;
    LayoutInflater inflater;
    Context context;
    private boolean enable=true;
    TextView txtTitle;
    String text="";
    /**
     * These initializers run during construction, so G.resources must be set before any instance
     * is made.
     */
    int color = G.resources.getColor(R.color.colorPrimary);
    float size = G.resources.getDimension(R.dimen.text_size_button);
    Typeface typeface;

    public CustomFlatButton(Context context) {
        super(context);
        this.context = context;
        attrs = null;
        inflater = LayoutInflater.from(context);
        initialize();
    }

    public CustomFlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);
        initialize();
    }

    public CustomFlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);
        initialize();
    }

    @TargetApi(21)
    public CustomFlatButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);
        initialize();
    }

    /**
     * Only records the flag that isEnable returns; it does not change whether the views are
     * clickable.
     */
    public void setEnable(boolean _enable){
        enable=_enable;
    }

    public boolean isEnable(){
        return enable;
    }

    private void initialize(){
        View v = inflater.inflate(R.layout.layout_custom_flat_button, this, true);
        txtTitle = (TextView) v.findViewById(R.id.c_txtTitle);
        rippleRoot = (MaterialRippleLayout) v.findViewById(R.id.c_rippleRoot);
        // getAttrs is the only place that applies size, so a button made in code keeps the
        // layout's text size.
        if(attrs!=null) getAttrs();
        // Falls back to G.typeface when getAttrs did not run.
        txtTitle.setTypeface(typeface != null ? typeface : G.typeface);
        txtTitle.setText(text);
        txtTitle.setTextColor(color);
    }

    /**
     * Listeners go to the ripple wrapper so the ripple reacts to the click; the outer layout gets
     * none.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        rippleRoot.setOnClickListener(onClickListener);
    }

    private void getAttrs() {

        // Values are read by index 0 to 3, which must match the attribute order of
        // R.styleable.CustomFlatButton; they resolve against G.context's theme, not the view's
        // context.
        TypedArray typedArray = G.context.obtainStyledAttributes(attrs, R.styleable.CustomFlatButton, 0, 0);
        text=typedArray.getString(1);
        color=typedArray.getColor(2,G.resources.getColor(R.color.colorPrimary));
        size=typedArray.getDimension(3,G.resources.getDimension(R.dimen.text_size_button));

        typeface = G.typeface;
        if(attrs!=null){
            int fontName = typedArray.getInt(0,0);


            // A value matching no style keeps G.typeface; the default 0 selects regular.
            if(FontStyle.regular.getValue()==fontName) typeface=G.typeface;
            else
            if(FontStyle.bold.getValue()==fontName) typeface=G.typeface_b;
            else
            if(FontStyle.medium.getValue()==fontName) typeface=G.typeface_m;
            else
            if(FontStyle.light.getValue()==fontName) typeface=G.typeface_l;
            else
            if(FontStyle.ultralight.getValue()==fontName) typeface=G.typeface_ul;

        }


        // Recycled only after all reads, as the array goes back to a shared pool.
        typedArray.recycle();

        txtTitle.setTypeface(typeface);
        // getDimension returns pixels, so the size is set in px to avoid scaling it again.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    }

    public void setText(String sText){
        txtTitle.setText(sText);
    }
}
