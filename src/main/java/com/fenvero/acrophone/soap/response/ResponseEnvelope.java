/*
 * Root of the getPermlistByDeptid reply. Unknown children are skipped, and when there is no Body
 * element, body stays null.
 */
package com.fenvero.acrophone.soap.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SOAP 1.1 envelope of the getPermlistByDeptid response.
 */
@Root(name = "Envelope", strict = false)
public class ResponseEnvelope {

    @Element(name = "Body", required = false)
    private ResponseBody body;

    public ResponseBody getBody() {
        return body;
    }

    public void setBody(ResponseBody body) {
        this.body = body;
    }
}
