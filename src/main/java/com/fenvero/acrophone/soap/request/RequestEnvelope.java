/*
 * The request envelope, which simple-xml writes as soapenv:Envelope in the SOAP envelope
 * namespace. Its body holds the operation element that carries the arguments.
 */
package com.fenvero.acrophone.soap.request;

import com.fenvero.acrophone.soap.SoapService;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * SOAP 1.1 envelope of a getPermlistByDeptid request.
 */
@Root(name = "Envelope")
@Namespace(prefix = "soapenv", reference = SoapService.SOAP_ENVELOPE_NS)
public class RequestEnvelope {

    /**
     * The prefix is needed here as well, so that the body is written as soapenv:Body.
     */
    @Element(name = "Body")
    @Namespace(prefix = "soapenv", reference = SoapService.SOAP_ENVELOPE_NS)
    private RequestBody body;

    public RequestBody getBody() {
        return body;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }
}
