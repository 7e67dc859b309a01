package com.fenvero.acrophone.soap.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The operation element of a request: param carries the JSON arguments, permAttribute the
 * namespace of the approval web service (bound to the "ns1" prefix of the operation element).
 */
@Root(name = "paramdata")
public class RequestData {

    @Attribute(name = "xmlns:ns1")
    private String permAttribute;

    @Element(name = "param")
    private String param;

    public String getPermAttribute() {
        return permAttribute;
    }

    public void setPermAttribute(String permAttribute) {
        this.permAttribute = permAttribute;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
