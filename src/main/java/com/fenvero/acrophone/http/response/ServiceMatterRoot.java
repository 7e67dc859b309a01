package com.fenvero.acrophone.http.response;

import java.util.ArrayList;

/**
 * JSON carried in permResult of getPermlistByDeptid: the service matters of a department.
 */
public class ServiceMatterRoot {
    private ArrayList<ServiceMatter> returnValue;

    public ArrayList<ServiceMatter> getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(ArrayList<ServiceMatter> returnValue) {
        this.returnValue = returnValue;
    }
}
