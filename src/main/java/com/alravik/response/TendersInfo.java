/*
 * Holds a single infoContent string through a plain getter and setter; it is null until set.
 */
package com.alravik.response;

public class TendersInfo {
    String infoContent;

    public String getInfoContent() {
        return infoContent;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }
}
