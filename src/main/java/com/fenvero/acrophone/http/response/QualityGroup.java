/*
 * Bean of one group in the project list: a title, counts and the Quality items of that group.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

/**
 * The projects of one phase, as a group of the project list.
 */
public class QualityGroup {
    private String title;
    /**
     * Set on its own through setSize; nothing here keeps it equal to list.size().
     */
    private int size;
    /**
     * Likewise set by the caller, not summed from the notReadCount of the items in list.
     */
    private int unReadCount;
    private List<Quality> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public List<Quality> getList() {
        return list;
    }

    public void setList(List<Quality> list) {
        this.list = list;
    }
}
