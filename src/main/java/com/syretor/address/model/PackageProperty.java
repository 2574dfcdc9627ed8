package com.syretor.address.model;

/**
 * One feature line of a plan package card: the feature and whether the package includes it.
 */
public class PackageProperty {

    public int id;
    public String title;
    public boolean enabled;

    public PackageProperty(int id, String title, boolean enabled) {
        this.id = id;
        this.title = title;
        this.enabled = enabled;
    }
}
