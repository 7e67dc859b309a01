/*
 * Bean wrapping one list of Tour items; list stays null until setList.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class TourData {
    private List<Tour> list;

    public List<Tour> getList() {
        return list;
    }

    public void setList(List<Tour> list) {
        this.list = list;
    }
}
