/*
 * Declares the five TTS operations of one SOAP binding: delete or fetch by ID or by condition, and
 * send. Each maps one request type to its response type and may throw IOException or
 * XmlPullParserException.
 */
package org.tempuri;

public interface BasicHttpBinding_ITTSWService {
    /**
     * Implicitly public static final, and it matches the request classes' namespace.
     */
    static final String NAMESPACE_URI = "http://tempuri.org/";

    @SuppressWarnings("unchecked")
    public DeleteTTSByIDResponse deleteTTSByID(DeleteTTSByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public DeleteTTSConditionalResponse deleteTTSConditional(DeleteTTSConditional parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetTTSByIDResponse getTTSByID(GetTTSByID parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public GetTTSConditionalResponse getTTSConditional(GetTTSConditional parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    @SuppressWarnings("unchecked")
    public SendTTSResponse sendTTS(SendTTS parameter) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

}
