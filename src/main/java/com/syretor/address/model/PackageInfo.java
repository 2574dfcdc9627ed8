/*
 * Bundles an id, title, description and two int icon values, with no accessors, so only
 * same-package code reads them.
 */
package com.syretor.address.model;

public class PackageInfo {
    int id;
    String title;
    String desc;
    int icon;
    int iconColor;

    public PackageInfo() {
    }

    public PackageInfo(int id, String title, String desc, int icon, int iconColor) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.icon = icon;
        this.iconColor = iconColor;
    }
}
