/*
 * Bean of one sign-in record: its time, location and state, all kept as Strings with plain
 * accessors.
 */
package com.fenvero.acrophone.http.response;

/**
 * One sign-in of a user.
 */
public class SignInfoUser {
    private String time;
    private String location;
    /**
     * Stored as text; no set of allowed values is enforced here.
     */
    private String state;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
