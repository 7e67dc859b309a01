/*
 * Declares the message operations of one SOAP binding, one method per request type, each returning
 * its paired response type, for example DeleteRecvMsgByTimeResponse for DeleteRecvMsgByTime.
 * Messages can be deleted and fetched by ID, by time, or by condition, and sent.
 */
package org.tempuri;

public interface BasicHttpBinding_IMsgWService {
    /**
     * Implicit public static final constant, equal to the namespace that the message request
     * classes use.
     */
    static final String NAMESPACE_URI = "http://tempuri.org/";

    @SuppressWarnings("unchecked")
    public DeleteRecvMsgByIDResponse deleteRecvMsgByID(DeleteRecvMsgByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public DeleteRecvMsgByTimeResponse deleteRecvMsgByTime(DeleteRecvMsgByTime parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public DeleteSendMsgByIDResponse deleteSendMsgByID(DeleteSendMsgByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public DeleteSendMsgConditionalResponse deleteSendMsgConditional(DeleteSendMsgConditional parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetRecvMsgByIDResponse getRecvMsgByID(GetRecvMsgByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetRecvMsgByTimeResponse getRecvMsgByTime(GetRecvMsgByTime parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetSendMsgByIDResponse getSendMsgByID(GetSendMsgByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetSendMsgConditionalResponse getSendMsgConditional(GetSendMsgConditional parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    /**
     * Unlike the other methods here, sendMsg declares plain Exception, so every caller must catch
     * or rethrow Exception rather than only IOException and XmlPullParserException.
     */
    @SuppressWarnings("unchecked")
    public SendMsgResponse sendMsg(SendMsg parameter) throws java.io.IOException, Exception;

}
