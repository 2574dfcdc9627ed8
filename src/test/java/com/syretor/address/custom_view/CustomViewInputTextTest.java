/*
 * Builds two CustomViewInputText fields in a plain Robolectric activity from one attribute set and
 * gives each an ordered Validity array. It then alternates setText and checkValidation, reading
 * the boolean result and the TextView under R.id.txt. Each assertion on the message's text or
 * visibility depends on whether a check or an edit came just before it.
 */
package com.syretor.address.custom_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.custom_view.CustomViewInputText.ValidationType;
import com.syretor.address.custom_view.CustomViewInputText.Validity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * checkValidation runs the rules in order, shows the first failing rule's message under the field,
 * and the next edit hides it again.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewInputTextTest {

    @Test
    public void firstFailingRuleIsShownUntilTheNextEdit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.edtValidation, "true")
                .addAttribute(R.attr.txtVisibility, "true")
                .build();
        CustomViewInputText mobile = new CustomViewInputText(activity, attrs);
        TextView message = (TextView) mobile.findViewById(R.id.txt);
        // As the sign-in screen sets them.
        mobile.setValidities(new Validity[]{
                new Validity(ValidationType.NOT_EMPTY, "empty", 0),
                new Validity(ValidationType.IS_MOBILE, "not a mobile", 0)
        });

        // With no text yet, NOT_EMPTY fails first, so its message is shown and IS_MOBILE is not
        // reached.
        assertFalse(mobile.checkValidation());
        assertEquals("empty", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());

        // Ten digits pass NOT_EMPTY. The edit alone makes the message INVISIBLE before any new
        // check runs.
        mobile.setText("0912345678");
        assertEquals(View.INVISIBLE, message.getVisibility());
        assertFalse(mobile.checkValidation());
        assertEquals("not a mobile", message.getText().toString());

        // Eleven digits still fail when they start with 1. The eleven-digit number starting with
        // 09 is the first to pass both rules.
        mobile.setText("19123456789");
        assertFalse(mobile.checkValidation());
        mobile.setText("09123456789");
        assertTrue(mobile.checkValidation());

        // The repeat-password rules: at least 6 characters, then equal to the other field.
        CustomViewInputText repeat = new CustomViewInputText(activity, attrs);
        // MIN_LENGTH takes 6 as its bound. EQUAL_VALUE is given 0 and is expected to compare
        // against the text set through setEqualText.
        repeat.setValidities(new Validity[]{
                new Validity(ValidationType.MIN_LENGTH, "short", 6),
                new Validity(ValidationType.EQUAL_VALUE, "differs", 0)
        });
        // The comparison text must be in place before checking. It has seven characters, so the
        // matching entry also clears the length rule.
        repeat.setEqualText("secret1");
        // Five characters, one under the bound of 6, so MIN_LENGTH fails before EQUAL_VALUE is
        // tried.
        repeat.setText("secre");
        assertFalse(repeat.checkValidation());
        assertEquals("short", ((TextView) repeat.findViewById(R.id.txt)).getText().toString());
        // Seven characters pass the length rule but differ from secret1 in the last character, so
        // the second rule's message replaces the first.
        repeat.setText("secret2");
        assertFalse(repeat.checkValidation());
        assertEquals("differs", ((TextView) repeat.findViewById(R.id.txt)).getText().toString());
        repeat.setText("secret1");
        assertTrue(repeat.checkValidation());
    }
}
