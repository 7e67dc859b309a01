package com.fenvero.acrophone.soap.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SOAP body of getPermlistByDeptid (the service matters of a department).
 */
@Root(name = "Body")
public class RequestBody {

    @Element(name = "ns1:getPermlistByDeptid")
    private RequestData paramdata;

    public RequestData getParamdata() {
        return paramdata;
    }

    public void setParamdata(RequestData paramdata) {
        this.paramdata = paramdata;
    }
}
