/*
 * Holds one nearby entry as plain fields with getters and setters and no logic of its own; every
 * field starts as null or 0 until a setter is called.
 */
package com.alravik.response;

/**
 * An attraction or product near another one; distance is in km.
 */
public class AroundAttraction {
    private String id;
    private String name;
    private String cover;
    /**
     * thumbup is a primitive int, so an entry whose count was never set reads as 0 rather than
     * null.
     */
    private int thumbup;
    /**
     * distance is stored as text, not a number, so sorting or comparing entries by it needs
     * parsing first.
     */
    private String distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getThumbup() {
        return thumbup;
    }

    public void setThumbup(int thumbup) {
        this.thumbup = thumbup;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
