/*
 * Describes one navigation-menu entry: target, title, user type, icon, colors, bottom divider,
 * counter and whether it opens a fragment. The attribute constructor walks an AttributeSet, copies
 * recognized attribute names into fields, then applies the default text and icon tint colors from
 * resources. The no-argument constructor leaves every field at its Java default so the item can be
 * built through setters. After that, the getters and setters simply expose the stored values.
 */
package com.syretor.address.model;

import android.content.Context;
import android.util.AttributeSet;

import com.syretor.address.R;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;

public class NavigationItem {

    private String target;
    private String title;
    /**
     * Never read from attributes and only set through setType, so it is null from either
     * constructor until set.
     */
    private Enums.UserType type;
    private boolean hasBottomDivider;
    private boolean hasCounter;
    private boolean isFragment;
    private int icon;
    private int textColor;

    private int iconTintColor;
    /**
     * No attribute fills this, so it stays 0 until setIconSelectedTintColor is called.
     */
    private int iconSelectedTintColor;
    private int counter;
    /**
     * Holds a resource id, 0 when none is given.
     */
    private int counterBackgroundDrawable;

    public NavigationItem(Context context, AttributeSet attrs) {

        // Visits attributes in order. Unknown names are skipped, and if a name appears twice the
        // later value wins.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attr = attrs.getAttributeName(i);
            if ("target".equals(attr)) {
                target = attrs.getAttributeValue(i);
            } else if ("title".equals(attr)) {
                title = attrs.getAttributeValue(i);
            } else if ("hasBottomDivider".equals(attr)) {
                // The boolean attributes fall back to false when the value can't be read as a
                // boolean.
                hasBottomDivider = attrs.getAttributeBooleanValue(i, false);
            } else if ("hasCounter".equals(attr)) {
                hasCounter = attrs.getAttributeBooleanValue(i, false);
            } else if ("counter".equals(attr)) {
                // Falls back to 0 when the value can't be read as an integer.
                counter = attrs.getAttributeIntValue(i, 0);
            } else if ("counterBackgroundDrawable".equals(attr)) {
                // The resource attributes give 0 when the value is not a resource reference.
                counterBackgroundDrawable = attrs.getAttributeResourceValue(i, 0);
            } else if ("isFragment".equals(attr)) {
                isFragment = attrs.getAttributeBooleanValue(i, false);
            } else if ("icon".equals(attr)) {
                icon = attrs.getAttributeResourceValue(i, 0);
            }

        }

        // Applied after the loop, and textColor is not among the attribute names read, so the
        // default text and icon tints always come from these resource colors; the selected tint is
        // not set here.
        setTextColor(G.resources.getColor(R.color.textColorMenuItem));
        setIconTintColor(G.resources.getColor(R.color.iconColorMenuItem));

    }

    /**
     * Leaves every field at 0, false or null, including the colors, until the setters are called.
     */
    public NavigationItem() {
    }

    public void setCounterBackgroundDrawable(int counterBackgroundDrawable) {
        this.counterBackgroundDrawable = counterBackgroundDrawable;
    }

    public int getCounterBackgroundDrawable() {
        return counterBackgroundDrawable;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getCounter() {
        return counter;
    }

    public void setIsFragment(boolean isFragment) {
        this.isFragment = isFragment;
    }

    /**
     * The boolean getters take the field names directly instead of a get prefix.
     */
    public boolean isFragment() {
        return isFragment;
    }

    public void setHasBottomDivider(boolean hasBottomDivider) {
        this.hasBottomDivider = hasBottomDivider;
    }

    public boolean hasBottomDivider() {
        return hasBottomDivider;
    }

    public void setHasCounter(boolean hasCounter) {
        this.hasCounter = hasCounter;
    }

    public boolean hasCounter() {
        return hasCounter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Overwrites the resource default applied by the attribute constructor.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setType(Enums.UserType type) {
        this.type = type;
    }

    public Enums.UserType getType() {
        return type;
    }

    public void setIconSelectedTintColor(int iconSelectedTintColor) {
        this.iconSelectedTintColor = iconSelectedTintColor;
    }

    public void setIconTintColor(int iconTintColor) {
        this.iconTintColor = iconTintColor;
    }

    public int getIconSelectedTintColor() {
        return iconSelectedTintColor;
    }

    public int getIconTintColor() {
        return iconTintColor;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

}
