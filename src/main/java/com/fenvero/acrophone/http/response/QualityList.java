/*
 * Bean of a reply with an int tag and a list of Quality projects; data stays null until setData is
 * called.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class QualityList {
    private int tag;
    private List<Quality> data;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public List<Quality> getData() {
        return data;
    }

    public void setData(List<Quality> data) {
        this.data = data;
    }
}
