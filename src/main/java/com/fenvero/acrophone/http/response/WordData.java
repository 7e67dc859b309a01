package com.fenvero.acrophone.http.response;

import java.io.Serializable;

/**
 * An attachment: display name and path (relative to QUALITY_URL or a full URL); choosed marks it selected.
 */
public class WordData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String location;
    private boolean choosed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
