/*
 * Reads the Body of a getPermlistByDeptid reply. strict = false skips other children, and a
 * missing response element leaves responseModel null.
 */
package com.fenvero.acrophone.soap.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SOAP body of the getPermlistByDeptid response.
 */
@Root(name = "Body", strict = false)
public class ResponseBody {

    @Element(name = "getPermlistByDeptidResponse", required = false)
    private ResponseData responseModel;

    public ResponseData getResponseModel() {
        return responseModel;
    }

    public void setResponseModel(ResponseData responseModel) {
        this.responseModel = responseModel;
    }
}
