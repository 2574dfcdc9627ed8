package com.syretor.address.model;

/**
 * Plan feature row (features table, PlanFeatures of /get_plans): an id that plans name in their
 * plan_feature text, and its title.
 */
public class Feature {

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
