package com.gardelio.response;

/**
 * An entry of the Tongren tour service; type 1 spot, 2 route, 3 custom, 4 food. cover is a full URL.
 */
public class TRTour {
    private String id;
    private String title;
    private int type;
    private String cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
