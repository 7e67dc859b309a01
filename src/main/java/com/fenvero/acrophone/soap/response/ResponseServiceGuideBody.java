/*
 * Reads the Body of a getPermissionByPermid reply into the same ResponseData type as the
 * department list. Other children are skipped, and a missing response element leaves responseModel
 * null.
 */
package com.fenvero.acrophone.soap.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SOAP body of the getPermissionByPermid response.
 */
@Root(name = "Body", strict = false)
public class ResponseServiceGuideBody {

    @Element(name = "getPermissionByPermidResponse", required = false)
    private ResponseData responseModel;

    public ResponseData getResponseModel() {
        return responseModel;
    }

    public void setResponseModel(ResponseData responseModel) {
        this.responseModel = responseModel;
    }
}
