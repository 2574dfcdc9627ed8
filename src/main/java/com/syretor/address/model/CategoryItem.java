/*
 * Holds one category record with an id, parent id, title, update time, state, image and selection
 * flag. Its constructors fill different subsets of these fields, and any field left out keeps its
 * Java default of 0, null or false.
 */
package com.syretor.address.model;

public class CategoryItem {
    public int id;
    public int parentId;
    public String title;
    public String updatedAt;
    public String state;
    public String image;
    public boolean selected;

    public CategoryItem(int id) {
        this.id = id;
    }

    public CategoryItem(int id, String title) {
        this.id = id;
        this.title = title;
    }


    /**
     * Sets the selection flag, while updatedAt and state stay null.
     */
    public CategoryItem(int id, int parentId, String title, String image, boolean selected) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.image = image;
        this.selected = selected;
    }

    /**
     * Leaves selected false, so the item starts unselected.
     */
    public CategoryItem(int id, int parentId, String title, String updatedAt, String state, String image) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.image = image;
        this.updatedAt = updatedAt;
        this.state = state;

    }


    /**
     * The only constructor that fills every field.
     */
    public CategoryItem(int id, int parentId, String title, String updatedAt, String state, String image, boolean selected) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.image = image;
        this.updatedAt = updatedAt;
        this.state = state;
        this.selected = selected;

    }
}
