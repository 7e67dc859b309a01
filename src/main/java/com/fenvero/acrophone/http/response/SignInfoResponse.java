/*
 * Holds an int tag and a list of SignInfoUser rows. tag reads 0 and rows reads null until set, and
 * the list is shared by reference.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class SignInfoResponse {

    private int tag;
    private List<SignInfoUser> rows;

    public List<SignInfoUser> getRows() {
        return rows;
    }

    public void setRows(List<SignInfoUser> rows) {
        this.rows = rows;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
