package com.fenvero.acrophone.soap.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SOAP body of getPermissionByPermid (the guide of one service matter).
 */
@Root(name = "Body")
public class RequestServiceGuideBody {

    @Element(name = "ns1:getPermissionByPermid")
    private RequestData paramdata;

    public RequestData getParamdata() {
        return paramdata;
    }

    public void setParamdata(RequestData paramdata) {
        this.paramdata = paramdata;
    }
}
