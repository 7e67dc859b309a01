/*
 * Holds one land plan list entry, made of an id, a title, a date and a location, all as text with
 * getters and setters and no checks.
 */
package com.alravik.response;

public class LandPlan {
    /**
     * id is a string, so compare ids with equals rather than ==.
     */
    private String id;
    private String title;
    private String date;
    private String location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
