/*
 * Holds a province's id and title as set; the id reads 0 and the title null until their setters
 * run.
 */
package com.syretor.address.model;

/**
 * Province row (provinces table).
 */
public class Province {

    private int id;
    private String title;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
