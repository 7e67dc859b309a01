/*
 * Holds the full detail of one land result as twenty-two text fields with getters and setters.
 * Every value is stored as a string, including sizes, money, ratios, years and times, and nothing
 * here parses, checks or combines them.
 */
package com.alravik.response;

/**
 * A land result announcement.
 */
public class LandResultInfo {
    /**
     * No field has a default, so every getter here can return null until its setter is called, and
     * a screen should handle null for each field.
     */
    private String title;
    private String place;
    private String user;
    private String location;
    /**
     * supervisionnumber is text, so leading zeros or letters in it are kept as received.
     */
    private String supervisionnumber;
    private String area;
    private String source;
    private String purpose;
    private String style;
    /**
     * year is a string rather than an int, so an empty value stays empty instead of becoming 0,
     * and any arithmetic on it needs parsing.
     */
    private String year;
    private String kind;
    private String level;
    /**
     * money is text, so totals or comparisons need parsing, and parsing throws
     * NumberFormatException on values that carry units or thousands separators.
     */
    private String money;
    /**
     * plotratiolow and plotratiohigh are two independent strings. Showing them as a range such as
     * "1.0 - 2.5" means joining them, and nothing checks that the low value is not above the high
     * one.
     */
    private String plotratiolow;
    private String plotratiohigh;
    private String deliverytime;
    /**
     * planopentime and planclosetime sit beside opentime and closetime as four unrelated strings.
     * No order is enforced between them, so a planned close earlier than the planned open is
     * stored as given.
     */
    private String planopentime;
    private String planclosetime;
    private String opentime;
    private String closetime;
    private String approve;
    private String signtime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSupervisionnumber() {
        return supervisionnumber;
    }

    public void setSupervisionnumber(String supervisionnumber) {
        this.supervisionnumber = supervisionnumber;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPlotratiolow() {
        return plotratiolow;
    }

    public void setPlotratiolow(String plotratiolow) {
        this.plotratiolow = plotratiolow;
    }

    public String getPlotratiohigh() {
        return plotratiohigh;
    }

    public void setPlotratiohigh(String plotratiohigh) {
        this.plotratiohigh = plotratiohigh;
    }

    public String getDeliverytime() {
        return deliverytime;
    }

    public void setDeliverytime(String deliverytime) {
        this.deliverytime = deliverytime;
    }

    public String getPlanopentime() {
        return planopentime;
    }

    public void setPlanopentime(String planopentime) {
        this.planopentime = planopentime;
    }

    public String getPlanclosetime() {
        return planclosetime;
    }

    public void setPlanclosetime(String planclosetime) {
        this.planclosetime = planclosetime;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getClosetime() {
        return closetime;
    }

    public void setClosetime(String closetime) {
        this.closetime = closetime;
    }

    public String getApprove() {
        return approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }
}
