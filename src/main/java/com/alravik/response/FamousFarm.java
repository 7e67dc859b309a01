/*
 * Holds one farm's display data as plain fields with getters and setters. Nothing is parsed or
 * checked here, so callers split the picture list and read the distance text themselves.
 */
package com.alravik.response;

/**
 * A famous farm (农家乐); picture is a ","-separated list of picture paths, distance is in km.
 */
public class FamousFarm {
    private String id;
    private String name;
    private String cover;
    /**
     * thumbup is a primitive int, so a farm without a count reads as 0.
     */
    private int thumbup;
    private String introduction;
    private String location;
    private String address;
    /**
     * telephone is kept as text, so leading zeros and separators stay exactly as received.
     */
    private String telephone;
    /**
     * Splitting "a.jpg,b.jpg" on "," yields two paths. A null value must be checked before
     * splitting, and splitting an empty string yields one empty entry rather than none.
     */
    private String picture;
    /**
     * Comparing farms by distance needs Double.parseDouble, which throws on a null or non-numeric
     * value.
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

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
