/*
 * Compound input field that inflates a layout holding an EditText, a message TextView, a
 * show-password button and an optional icon, then styles and wires them from XML attributes.
 * Construction inflates the children first and, only when attributes are supplied, reads them in
 * getAttrs, which hands off to setAttrs to install the text watcher, icon, message font, input
 * type and editor listeners. Validation runs when the EditText loses focus or when checkValidation
 * is called, and uses the rule array from setValidities. Failures can show a message in the
 * TextView and/or a custom toast. Typing clears that message again.
 */
package com.syretor.address.custom_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;

/**
 * All configuration fields below are filled once by getAttrs, and stay at Java defaults (0, false,
 * null) when the view is built without attributes.
 */
public class CustomViewInputText extends LinearLayout {
    private int edtTextColor;
    private int edtHintColor;
    private int edtLineColor;
    private int edtSelectedLineColor;
    private int txtTextColor;
    private int edtFontStyle;
    private boolean edtValidation;
    private boolean edtLineVisibility;
    private float edtTextSize;
    private int txtFontStyle;
    private boolean txtVisibility;
    private int edtImeOption;
    private boolean eyeVisibility;
    private int eyeColor;
    private boolean iconVisibility;
    private int iconColor;
    private boolean toastVisibility;
    private Drawable iconImage;
    private int intInputType;
    private String edtHint;
    private Context context;
    private AttributeSet attrs;
    private TypedArray passwordAttrs;
    private EditText edt;
    private TextView txt;
    private ImageButton eye;
    private ImageView icon;
    /**
     * Checked in array order by checkValidation; null disables validation even when edtValidation
     * is true.
     */
    private Validity[] validities;
    /**
     * Compared against the current text by the EQUAL_VALUE rule.
     */
    private String equalText;
    private View parentView;
    /**
     * Read only by the IME "next" handler, which looks this id up inside parentView.
     */
    private int nextFocusDownId = 0;
    private LayoutInflater inflater;

    private TextWatcher textWatcher;

    private Typeface typeface;

    /**
     * The numeric values match the integers stored in the font-style attributes read by getAttrs.
     */
    private enum FontStyle {
        regular(0), bold(1), light(2), medium(3), ultralight(4);

        public int value;

        FontStyle(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values match the integer input-type attribute; anything unmatched falls back to plain text
     * in setEdtInputType.
     */
    private enum EdtInputType {
        normal(0), email(1), phone(2), password(3);

        private final int value;

        EdtInputType(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values match the IME option attribute; unmatched values leave the EditText's IME options
     * unchanged.
     */
    private enum EdtImeOption {
        next(0), done(1), search(2);

        public int value;

        EdtImeOption(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * One validation rule: its type selects the check in validate, number is only read by
     * MIN_LENGTH and MAX_LENGTH, and message (may be null) is what checkValidation shows on
     * failure.
     */
    public static class Validity {
        private ValidationType validationType;
        private String message;
        private int number;

        public Validity(final ValidationType validationType, final String message, final int number) {
            setKey(validationType);
            setMessage(message);
            setNumber(number);
        }

        private void setKey(final ValidationType validationType) {
            this.validationType = validationType;
        }

        private void setMessage(final String message) {
            this.message = message;
        }

        private void setNumber(final int number) {
            this.number = number;

        }

    }

    public enum ValidationType {
        MAX_LENGTH, MIN_LENGTH, NOT_EMPTY, IS_MOBILE, IS_EMAIL, IS_PHONE, IS_PHONE_WITH_CODE, EQUAL_VALUE
    }

    /**
     * Built from code with no AttributeSet, so initialize inflates the children but getAttrs and
     * setAttrs never run: no watcher, icon, eye or editor listeners are installed.
     */
    public CustomViewInputText(final Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        initialize(context, null);
    }

    public CustomViewInputText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initialize(context, attrs);
    }

    public CustomViewInputText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomViewInputText(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflater = LayoutInflater.from(context);
        initialize(context, attrs);
    }

    public void setParentView(final View parentView) {
        this.parentView = parentView;
    }

    public void setValidities(final Validity[] validities) {
        this.validities = validities;
    }

    public String getText() {
        return edt.getText().toString();
    }

    /**
     * setViews must run before getAttrs, because setAttrs and its helpers write straight to the
     * inflated child views.
     */
    private void initialize(final Context context, final AttributeSet attrs) {
        this.context = context;
        this.attrs = attrs;

        setViews();

        if (context != null && attrs != null)
            getAttrs();
    }

    /**
     * Attributes are read by position in the styleable array, so the indices must follow the
     * attribute order declared for CustomViewInputText. Defaults: edit font 2 (light), message
     * font 3 (medium), IME option 0 (next), input type 0 (normal).
     */
    private void getAttrs() {
        final TypedArray passwordAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomViewInputText, 0, 0);
        edtTextColor = passwordAttrs.getColor(0, G.resources.getColor(R.color.textColorEditText));
        edtHintColor = passwordAttrs.getColor(1, G.resources.getColor(R.color.hintColorEditText));
        edtLineColor = passwordAttrs.getColor(2, G.resources.getColor(R.color.lineColorEditText));
        edtSelectedLineColor = passwordAttrs.getColor(3, G.resources.getColor(R.color.selectedLineColorEditText));
        edtFontStyle = passwordAttrs.getInt(4, 2);
        edtValidation = passwordAttrs.getBoolean(5, false);
        edtLineVisibility = passwordAttrs.getBoolean(6, true);
        edtHint = passwordAttrs.getString(9);
        edtImeOption = passwordAttrs.getInt(8, 0);
        edtTextSize = passwordAttrs.getDimension(7, G.resources.getDimension(R.dimen.h2));

        txtFontStyle = passwordAttrs.getInt(11, 3);
        txtTextColor = passwordAttrs.getColor(10, G.resources.getColor(R.color.textColorEditTextMessage));
        txtVisibility = passwordAttrs.getBoolean(12, false);
        eyeVisibility = passwordAttrs.getBoolean(13, false);
        eyeColor = passwordAttrs.getColor(14, G.resources.getColor(R.color.hintColorEditText));
        iconVisibility = passwordAttrs.getBoolean(15, false);
        iconColor = passwordAttrs.getColor(16, G.resources.getColor(R.color.hintColorEditText));
        iconImage = passwordAttrs.getDrawable(17);
        toastVisibility = passwordAttrs.getBoolean(18, false);
        intInputType = passwordAttrs.getInt(19, 0);
        // Recycled before setAttrs runs; every value has already been copied into fields.
        passwordAttrs.recycle();

        setAttrs();
    }

    private void setTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit clears a previously shown validation message. INVISIBLE keeps the message
            // row's space when messages are enabled, GONE collapses it otherwise.
            @Override
            public void afterTextChanged(Editable s) {
                if (txtVisibility) {
                    txt.setText("");
                    txt.setVisibility(View.INVISIBLE);
                } else {
                    txt.setVisibility(View.GONE);
                }
            }
        };
    }

    public void setEditTextId(final int id) {
        edt.setId(id);
    }

    public int getEditTextId() {
        return edt.getId();
    }

    /**
     * A null argument is ignored and the current text is kept.
     */
    public void setText(final String text) {
        if (text != null)
            edt.setText(text);
    }

    /**
     * Order matters: setEye calls the input-type setters, which call setEdt. Because of that, the
     * typeface, colours and editor/focus listeners are applied only through this chain.
     */
    private void setAttrs() {
        setTextWatcher();
        edt.addTextChangedListener(textWatcher);

        if (txtVisibility) {
            txt.setVisibility(View.INVISIBLE);
        } else {
            txt.setVisibility(View.GONE);
        }

        setIcon();

        setTxt();

        setEye();

        // Focus given to the compound view is forwarded to the inner EditText, so callers can
        // target the whole control.
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    edt.requestFocus();
            }
        });
    }

    /**
     * Does not call super. The id is only stored for the IME "next" handler in setEdt, not applied
     * as normal focus navigation.
     */
    @Override
    public void setNextFocusDownId(final int id) {
        Log.d("LOG", "EDITTEXT ID: " + id);
        nextFocusDownId = id;
    }

    private void setEye() {
        // With the eye shown, the field always starts as a text password, whatever the input-type
        // attribute says.
        if (eyeVisibility) {
            setEdtInputTypeEye();
            final Drawable wrappedDrawable = DrawableCompat.wrap(eye.getDrawable());
            DrawableCompat.setTint(wrappedDrawable, eyeColor);
            eye.setImageDrawable(wrappedDrawable);
            eye.setVisibility(View.VISIBLE);

            eye.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // The password is shown only while a finger is down. Lifting or cancelling
                    // restores the password input type.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        edt.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        edt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }

                    // Re-applies the chosen typeface, because changing the input type can replace
                    // the EditText's typeface.
                    setEdtFontStyle();

                    // Returning false leaves the touch unconsumed, so the button's own pressed and
                    // click handling still happens.
                    return false;
                }
            });
        } else {
            setEdtInputType();
            eye.setVisibility(View.GONE);
        }
    }

    private void setIcon() {
        if (iconVisibility) {
            icon.setVisibility(View.VISIBLE);

            // Without an icon drawable, the icon is made visible but keeps whatever image the
            // layout gives it, untinted.
            if (iconImage != null) {
                icon.setImageDrawable(iconImage);

                // The drawable is wrapped so the tint can be applied to it across API levels.
                final Drawable wrappedDrawable = DrawableCompat.wrap(icon.getDrawable());
                DrawableCompat.setTint(wrappedDrawable, iconColor);
                icon.setImageDrawable(wrappedDrawable);
            }
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    private void setEdt() {
        // Any font-style value outside 0–4 keeps the regular G.typeface.
        Typeface typeface = G.typeface;

        if (FontStyle.regular.getValue() == edtFontStyle) {
            typeface = G.typeface;
        } else if (FontStyle.bold.getValue() == edtFontStyle) {
            typeface = G.typeface_b;
        } else if (FontStyle.medium.getValue() == edtFontStyle) {
            typeface = G.typeface_m;
        } else if (FontStyle.light.getValue() == edtFontStyle) {
            typeface = G.typeface_l;
        } else if (FontStyle.ultralight.getValue() == edtFontStyle) {
            typeface = G.typeface_ul;
        }

        edt.setTypeface(typeface);
        edt.setTextColor(edtTextColor);
        edt.setHintTextColor(edtHintColor);

        if (edtHint != null)
            edt.setHint(edtHint);

        // Tints the EditText's background drawable, the underline, with the line colour. If the
        // line is hidden, the background is removed a few steps later.
        edt.getBackground().setColorFilter(edtLineColor, PorterDuff.Mode.SRC_IN);

        if (EdtImeOption.next.getValue() == edtImeOption) {
            edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (EdtImeOption.done.getValue() == edtImeOption) {
            edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else if (EdtImeOption.search.getValue() == edtImeOption) {
            edt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }

        if (!(edtLineVisibility))
            edt.setBackgroundDrawable(null);

        // Size was read with getDimension, already in pixels, so it must be set as PX to avoid
        // scaling it twice.
        edt.setTextSize(TypedValue.COMPLEX_UNIT_PX, edtTextSize);

        // Replaced entirely if a caller later uses setOnEditorActionListener, since a TextView
        // holds a single editor-action listener.
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Common.hideSoftKeyboard();
                    result = true;
                } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Log.d("LOG", "NEXT!");
                    // Without a parent view there is nowhere to search, so the action is left to
                    // the default handling.
                    if (parentView == null)
                        return false;

                    // If no view with that id is found, result stays false and the default
                    // handling applies.
                    final View view = parentView.findViewById(nextFocusDownId);
                    if (view != null) {
                        view.requestFocus();
                        result = true;
                    }
                }
                return result;
            }
        });

        // Leaving the field is what triggers validation during normal use.
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    checkValidation();
                }
            }
        });
    }

    /**
     * Overrides the internal listener from setEdt, dropping its done/next behaviour.
     */
    public void setOnEditorActionListener(final TextView.OnEditorActionListener onEditorActionListener) {
        edt.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Same mapping as setEdt, but only the typeface is set, so it is cheap enough to run on every
     * touch event of the eye button.
     */
    private void setEdtFontStyle() {
        Typeface typeface = G.typeface;

        if (FontStyle.regular.getValue() == edtFontStyle) {
            typeface = G.typeface;
        } else if (FontStyle.bold.getValue() == edtFontStyle) {
            typeface = G.typeface_b;
        } else if (FontStyle.medium.getValue() == edtFontStyle) {
            typeface = G.typeface_m;
        } else if (FontStyle.light.getValue() == edtFontStyle) {
            typeface = G.typeface_l;
        } else if (FontStyle.ultralight.getValue() == edtFontStyle) {
            typeface = G.typeface_ul;
        }

        edt.setTypeface(typeface);
    }

    /**
     * Message TextView uses its own font style, with the same 0–4 mapping as the EditText.
     */
    private void setTxt() {
        Typeface typeface = G.typeface;

        if (FontStyle.regular.getValue() == txtFontStyle) {
            typeface = G.typeface;
        } else if (FontStyle.bold.getValue() == txtFontStyle) {
            typeface = G.typeface_b;
        } else if (FontStyle.medium.getValue() == txtFontStyle) {
            typeface = G.typeface_m;
        } else if (FontStyle.light.getValue() == txtFontStyle) {
            typeface = G.typeface_l;
        } else if (FontStyle.ultralight.getValue() == txtFontStyle) {
            typeface = G.typeface_ul;
        }

        txt.setTypeface(typeface);
        txt.setTextColor(txtTextColor);
    }

    /**
     * Used only when the eye is hidden. For example, intInputType 2 gives a phone keypad, and
     * intInputType 3 gives a masked password with no reveal button.
     */
    private void setEdtInputType() {
        int inputType = InputType.TYPE_CLASS_TEXT;

        if (EdtInputType.normal.getValue() == intInputType) {
            inputType = InputType.TYPE_CLASS_TEXT;
        } else if (EdtInputType.email.getValue() == intInputType) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (EdtInputType.phone.getValue() == intInputType) {
            inputType = InputType.TYPE_CLASS_PHONE;
        } else if (EdtInputType.password.getValue() == intInputType) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        edt.setInputType(inputType);
        setEdt();
    }

    private void setEdtInputTypeEye() {
        final int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        edt.setInputType(inputType);
        setEdt();
    }

    private void setViews() {
        // attachToRoot is true, so the layout's children are added to this LinearLayout and view
        // is this object itself.
        final View view = inflater.inflate(R.layout.custom_view_input_text, this, true);

        txt = (TextView) view.findViewById(R.id.txt);
        edt = (EditText) view.findViewById(R.id.edt);
        eye = (ImageButton) view.findViewById(R.id.eye);
        icon = (ImageView) view.findViewById(R.id.icon);
    }

    public void setEqualText(final String equalText) {
        this.equalText = equalText;
    }

    /**
     * Dispatches on the rule type. A type with no branch passes.
     */
    private boolean validate(final Validity validity) {
        Log.d("LOG", "EQUAL: " + String.valueOf(validity.validationType));
        if (validity.validationType == ValidationType.NOT_EMPTY) {
            return notEmpty();
        } else if (validity.validationType == ValidationType.MIN_LENGTH) {
            return minLength(validity.number);
        } else if (validity.validationType == ValidationType.MAX_LENGTH) {
            return maxLength(validity.number);
        } else if (validity.validationType == ValidationType.IS_MOBILE) {
            return isMobile();
        } else if (validity.validationType == ValidationType.IS_PHONE) {
            return isPhone();
        } else if (validity.validationType == ValidationType.IS_PHONE_WITH_CODE) {
            return isPhoneWithCode();
        } else if (validity.validationType == ValidationType.IS_EMAIL) {
            return isEmail();
        } else if (validity.validationType == ValidationType.EQUAL_VALUE) {
            return equalValue();
        }

        return true;
    }

    private boolean notEmpty() {
        return getText().length() > 0;
    }

    private boolean equalValue() {
        // Fails whenever equalText was never set, because no String equals null.
        return getText().equals(equalText);
    }

    private boolean minLength(final int number) {
        // For example, "abc" with number 5 gives 3 >= 5, which fails.
        return getText().length() >= number;
    }

    private boolean maxLength(final int number) {
        return getText().length() <= number;
    }

    private boolean isEmail() {
        final String target = getText();
        // Empty text fails before the pattern is tried.
        return !(TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean isMobile() {
        final String number = getText();
        // Needs exactly 11 digits beginning with "09": "09" plus nine more digits passes; any
        // letter, space or "+" fails.
        return (number.matches("[0-9]+") && number.length() == 11) && (number.startsWith("09"));
    }

    private boolean isPhone() {
        final String number = getText();
        // Needs exactly 8 digits and nothing else.
        return (number.matches("[0-9]+") && number.length() == 8);
    }

    private boolean isPhoneWithCode() {
        final String number = getText();
        // Like isMobile, but only the first character must be "0".
        return (number.matches("[0-9]+") && number.length() == 11) && (number.startsWith("0"));
    }

    /**
     * Returns true when validation is switched off or no rules are set. Otherwise it stops at the
     * first failing rule, so at most one message is shown. Example: rules [NOT_EMPTY, MIN_LENGTH
     * 5] with text "abc" pass the first rule, fail the second, and show the second rule's message.
     */
    public boolean checkValidation() {
        boolean result = true;

        if (edtValidation && validities != null) {
            for (final Validity validity : validities) {
                if (!validate(validity)) {
                    result = false;

                    // A failing rule with a null message still returns false, but nothing is
                    // shown.
                    if (validity.message != null) {
                        if (txtVisibility) {
                            txt.setText(validity.message);
                            txt.setVisibility(View.VISIBLE);
                        }

                        if (toastVisibility) {
                            setToast(validity.message);
                        }
                    }

                    break;
                }
            }
        }

        return result;
    }

    private void setToast(final String text) {
        // Inflated without a parent because the layout is handed to the Toast, not to this view.
        final View layout = inflater.inflate(R.layout.custom_toast, null);
        final TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);

        final Toast toast = new Toast(context);
        // Shown at the bottom, raised 200 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public void setMultiLine(final boolean multiLine) {
        // Inverts the flag for setSingleLine, so true allows several lines.
        edt.setSingleLine(!multiLine);
    }
}
