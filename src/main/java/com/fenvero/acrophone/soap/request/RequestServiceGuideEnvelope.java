/*
 * Same outer shape as RequestEnvelope, but its body holds the getPermissionByPermid operation
 * element; the root is written as soapenv:Envelope.
 */
package com.fenvero.acrophone.soap.request;

import com.fenvero.acrophone.soap.SoapService;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * SOAP 1.1 envelope of a getPermissionByPermid request.
 */
@Root(name = "Envelope")
@Namespace(prefix = "soapenv", reference = SoapService.SOAP_ENVELOPE_NS)
public class RequestServiceGuideEnvelope {

    /**
     * The namespace is repeated so the element is written as soapenv:Body and not as a plain Body.
     */
    @Element(name = "Body")
    @Namespace(prefix = "soapenv", reference = SoapService.SOAP_ENVELOPE_NS)
    private RequestServiceGuideBody body;

    public RequestServiceGuideBody getBody() {
        return body;
    }

    public void setBody(RequestServiceGuideBody body) {
        this.body = body;
    }
}
