/*
 * Bean of a reply with an int tag and a list of WordData attachments, each with plain accessors.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class WordResponse {
    private int tag;
    private List<WordData> data;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public List<WordData> getData() {
        return data;
    }

    public void setData(List<WordData> data) {
        this.data = data;
    }
}
