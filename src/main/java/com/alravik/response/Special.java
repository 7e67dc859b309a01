/*
 * Holds one attraction or product as plain fields with getters and setters. TravelMapActivity
 * reads it from a TourResponse, copies id, name, price, summary, cover and thumbup into a
 * TravelPoi, and builds the map point from latitute and longitute.
 */
package com.alravik.response;

/**
 * A tourist attraction or a local product. location is the county the lists group by;
 * picture is a list of picture paths; the company fields are filled for local products.
 */
public class Special {
    private String id;
    private String name;
    /**
     * cover is what TravelMapActivity passes to TravelPoi.setUrl, so the picture in the map list
     * comes from this field.
     */
    private String cover;
    //点赞数
    private int thumbup;
    private String summary;
    private String introduction;
    /**
     * price is text and is passed straight to TravelPoi.setPrice, so no number parsing happens on
     * that path.
     */
    private String price;
    private String location;
    /**
     * address goes only to PoiInfo.address, while name goes to both the TravelPoi and its PoiInfo.
     */
    private String address;
    //纬度
    private double latitute;
    //经度
    private double longitute;
    private String playtime;
    private String opentime;
    private String remark;
    private String transport;
    private String telephone;
    /**
     * picture is one string; a screen that shows several pictures must split it and check for null
     * first.
     */
    private String picture;
    /**
     * companyName, companyIntroduction and contact are plain strings that stay null unless set.
     */
    private String companyName;
    private String companyIntroduction;
    private String contact;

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

    /**
     * thumbup becomes the TravelPoi's zan count on the map screen, which later overwrites that
     * count in place when the details screen reports a new value.
     */
    public int getThumbup() {
        return thumbup;
    }

    public void setThumbup(int thumbup) {
        this.thumbup = thumbup;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    /**
     * TravelMapActivity passes this as the first LatLng argument and getLongitute as the second,
     * so the two must not be swapped. As primitive doubles, unset values read 0.0, which would put
     * the marker at 0, 0.
     */
    public double getLatitute() {
        return latitute;
    }

    public void setLatitute(double latitute) {
        this.latitute = latitute;
    }

    public double getLongitute() {
        return longitute;
    }

    public void setLongitute(double longitute) {
        this.longitute = longitute;
    }

    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyIntroduction() {
        return companyIntroduction;
    }

    public void setCompanyIntroduction(String companyIntroduction) {
        this.companyIntroduction = companyIntroduction;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
