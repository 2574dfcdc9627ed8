package com.syretor.address.model;

/**
 * One item of a CustomPopupMenu: the menu item id reported on click and its title.
 */
public class PopupMenuItem {

    private int id;
    private String title;

    public PopupMenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
