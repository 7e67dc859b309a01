/*
 * Declares the fax operations of one SOAP binding as blocking calls, each taking one request
 * object and returning its matching response object, for example DeleteRecvFaxByID in and
 * DeleteRecvFaxByIDResponse out. Every method may throw IOException or XmlPullParserException, so
 * callers must handle both transport failures and XML parsing failures. The interface fixes only
 * the signatures; sending the request and reading the reply are left to an implementing class.
 */
package org.tempuri;

public interface BasicHttpBinding_IFaxWService {
    /**
     * As an interface field this is implicitly public, static and final. It holds the same
     * namespace string that the fax request and response classes pass to their SoapObject
     * constructors and write into PropertyInfo.namespace, so the two must stay equal.
     */
    static final String NAMESPACE_URI = "http://tempuri.org/";

    @SuppressWarnings("unchecked")
    public DeleteRecvFaxByIDResponse deleteRecvFaxByID(DeleteRecvFaxByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public DeleteRecvFaxConditionalResponse deleteRecvFaxConditional(DeleteRecvFaxConditional parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public DeleteSendFaxByIDResponse deleteSendFaxByID(DeleteSendFaxByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public DeleteSendFaxConditionalResponse deleteSendFaxConditional(DeleteSendFaxConditional parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetRecvFaxByIDResponse getRecvFaxByID(GetRecvFaxByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetRecvFaxConditionalResponse getRecvFaxConditional(GetRecvFaxConditional parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetSendFaxByIDResponse getSendFaxByID(GetSendFaxByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetSendFaxConditionalResponse getSendFaxConditional(GetSendFaxConditional parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetSendFaxDetailResponse getSendFaxDetail(GetSendFaxDetail parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public SendFaxResponse sendFax(SendFax parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public SetFaxReadResponse setFaxRead(SetFaxRead parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

}
