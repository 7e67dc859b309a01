/*
 * Holds one land result list entry as seven text fields with getters and setters. LandResultInfo
 * has fields of the same names for place, style, source, area and location.
 */
package com.alravik.response;

public class LandResult {
    /**
     * id and date have no field of the same name in LandResultInfo.
     */
    private String id;
    private String date;
    private String place;
    private String style;
    private String source;
    /**
     * area is stored as text, so any number or unit in it is not parsed here.
     */
    private String area;
    private String location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
