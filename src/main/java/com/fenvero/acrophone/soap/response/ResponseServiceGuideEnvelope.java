/*
 * Root of the getPermissionByPermid reply. Being non-strict, it skips extra children; getBody
 * returns null when the reply has no Body element.
 */
package com.fenvero.acrophone.soap.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SOAP 1.1 envelope of the getPermissionByPermid response.
 */
@Root(name = "Envelope", strict = false)
public class ResponseServiceGuideEnvelope {

    @Element(name = "Body", required = false)
    private ResponseServiceGuideBody body;

    public ResponseServiceGuideBody getBody() {
        return body;
    }

    public void setBody(ResponseServiceGuideBody body) {
        this.body = body;
    }
}
