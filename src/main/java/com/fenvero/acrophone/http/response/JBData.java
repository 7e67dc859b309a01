/*
 * One reported event in getReportList's list, with its title, date, media paths, place, uname and
 * phone. Gson fills it by field name.
 */
package com.fenvero.acrophone.http.response;

/**
 * A reported illegal event. image is a ";"-separated list of paths.
 */
public class JBData {
    /**
     * An int id, the type that getReportInfo, getReportReply and addReportReply take.
     */
    private int id;
    private String title;
    private String date;
    /**
     * Split on ";" to get the single paths; a value with no ";" is one path.
     */
    private String image;
    private String position;
    /**
     * An int, like the type query parameter of getReportList.
     */
    private int type;
    private String uname;
    private String phone;
    /**
     * Absent coordinates read as 0.0, as for any unset double.
     */
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
