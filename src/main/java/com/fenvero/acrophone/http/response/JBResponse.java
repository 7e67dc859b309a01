/*
 * Reply of getReportList: a total and the page's JBData list, which is null when the JSON has no
 * list.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class JBResponse {
    private int total;
    private List<JBData> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<JBData> getList() {
        return list;
    }

    public void setList(List<JBData> list) {
        this.list = list;
    }
}
