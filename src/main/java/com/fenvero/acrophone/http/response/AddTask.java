package com.fenvero.acrophone.http.response;

/**
 * Reply to adding a task or an event. tag 1 means success for the quality calls, 0 for addEvent;
 * mag (spelt so by the server) holds the message.
 */
public class AddTask {
    private int tag;
    private String mag;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getMag() {
        return mag;
    }

    public void setMag(String mag) {
        this.mag = mag;
    }
}
