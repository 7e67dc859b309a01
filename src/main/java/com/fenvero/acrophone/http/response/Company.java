/*
 * One company from queryCompanyList's features array. It is Serializable and has only String
 * fields, so Java serialization can write it whole.
 */
package com.fenvero.acrophone.http.response;

import java.io.Serializable;

public class Company implements Serializable {
    private String name;
    private String locate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocate() {
        return locate;
    }

    public void setLocate(String locate) {
        this.locate = locate;
    }
}
