/*
 * Drives a two-state inline editor. A view layout shows a text view and an edit icon, and an edit
 * layout shows an edit text and a submit icon. setValue fills both widgets and records the first
 * value as the baseline, and setView shows whichever layout fits the text view's content.
 * Submitting a non-empty entry copies it back, switches to view mode, then compares it with the
 * baseline to set the changed flag and the edit icon's tint. updateValue makes the current value
 * the new baseline.
 */
package com.syretor.address.model;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomEditText;
import com.syretor.address.custom_view.CustomTextView;

public class EditableItem {
    /**
     * defaultValue is the baseline that submitted values are compared against to decide whether
     * anything changed.
     */
    private String value, defaultValue;
    private CustomTextView textView;
    private CustomEditText editText;
    private ImageView imgEdit, imgSubmit;
    private LinearLayout layoutEdit, layoutView;
    private String errorMessage;
    /**
     * Lets only the first setValue call set the baseline; later calls leave it alone.
     */
    private boolean isFirst = true;
    /**
     * Becomes true only when a submit produces a value that differs from the baseline.
     */
    private boolean changed = false;
    private int id;

    public EditableItem() {

    }

    public EditableItem(int id, String errorMessage, CustomTextView textView, CustomEditText editText, ImageView imgSubmit, ImageView imgEdit, LinearLayout layoutView, LinearLayout layoutEdit) {
        this.id = id;
        this.errorMessage = errorMessage;
        this.textView = textView;
        this.editText = editText;
        this.imgSubmit = imgSubmit;
        this.imgEdit = imgEdit;
        this.layoutView = layoutView;
        this.layoutEdit = layoutEdit;
        // The icons must be non-null here because listeners are attached to them right away.
        setOnClicks();
    }

    public String getValue() {
        return value;
    }

    /**
     * For example, setValue("A") then setValue("B") leaves the baseline at "A", so submitting "B"
     * counts as a change.
     */
    public void setValue(String value) {
        this.value = value;
        textView.setText(value);
        editText.setText(value);
        if (isFirst) {
            this.defaultValue = value;
            isFirst = false;
        }

    }

    public void setView() {
        // Empty text opens the edit layout so a value can be entered; otherwise the read-only
        // layout is shown.
        if (hasValue(textView)) {
            changeView(layoutView, layoutEdit);
        } else {
            changeView(layoutEdit, layoutView);
        }
    }

    public void updateValue() {
        // Blue marks the unchanged state. Resetting the flag and moving the baseline to the
        // current value means the next submit compares against what was just accepted.
        imgEdit.setColorFilter(G.resources.getColor(R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        changed = false;
        defaultValue = value;
    }

    public boolean isChanged() {
        return changed;
    }

    private void setOnClicks() {
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView(layoutEdit, layoutView);
                editText.requestFocus();
                Common.showSoftKeyboard();
            }
        });

        imgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry is rejected: value stays as it was and the edit layout remains
                // visible.
                if (editText.getText().toString().length() != 0) {
                    value = editText.getText().toString();
                    textView.setText(editText.getText().toString());
                    changeView(layoutView, layoutEdit);
                    Common.hideSoftKeyboard();

                    // With a baseline of "Shop", submitting "Shop2" gives the primary tint and
                    // changed = true; submitting "Shop" again restores blue and changed = false.
                    if (value.equals(defaultValue)) {
                        imgEdit.setColorFilter(G.resources.getColor(R.color.colorBlue), PorterDuff.Mode.SRC_IN);
                        changed = false;
                    } else {
                        imgEdit.setColorFilter(G.resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                        changed = true;
                    }
                } else if (errorMessage != null) {
                    // The snack appears only when an error message was supplied, and it is
                    // attached to the view of G.currentFragment.
                    Common.showSnack(G.currentFragment.getView(), errorMessage);
                }
            }
        });
    }

    private boolean hasValue(CustomTextView textView) {
        // True for any non-empty text in the text view.
        return !(textView.getText().toString() == null || textView.getText().toString().length() == 0);
    }

    /**
     * The first layout is shown and the second is set to GONE, so the hidden one takes no space.
     */
    private void changeView(LinearLayout layoutVisible, LinearLayout layoutGone) {
        layoutVisible.setVisibility(View.VISIBLE);
        layoutGone.setVisibility(View.GONE);
    }

}
