/*
 * Carries one list of land results with a total count. The list stays null when never set and
 * total then reads 0, so check both before paging.
 */
package com.alravik.response;

import java.util.List;

public class LandResultResponse {
    private List<LandResult> list;
    private int total;

    public List<LandResult> getList() {
        return list;
    }

    public void setList(List<LandResult> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
