/*
 * Holds an int code and a list of recommended News items. code reads 0 and the list null until
 * set, and the list is shared by reference.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class RecommentRespsonse {
    private int code;
    private List<News> recommentList;

    public List<News> getRecommentList() {
        return recommentList;
    }

    public void setRecommentList(List<News> recommentList) {
        this.recommentList = recommentList;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
