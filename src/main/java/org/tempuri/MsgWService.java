/*
 * Client stub for a SOAP message service. Each public method puts one request object into a new
 * serialization envelope and posts it over HTTP with a fixed SOAPAction. It then maps the reply
 * body onto a new instance of the matching response type. The endpoint url and the debug flag are
 * inherited from BindingStubBase and set once by the constructor. Every call builds its own
 * envelope and HttpTransportSE, so nothing from one exchange carries into the next. On failure the
 * transport is logged and the exception is rethrown, possibly swapped for the one parseSoapFault
 * derives.
 */
package org.tempuri;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.binding.BindingStubBase;
import org.ksoap2.deserialization.KSoap2Utils;
import org.xmlpull.v1.XmlPullParserException;

public class MsgWService extends BindingStubBase implements BasicHttpBinding_IMsgWService {

    /**
     * The base class keeps url and debug, and every operation reads them. The namespace argument
     * is fixed to the service namespace shared by all request and response types in this package.
     * soapVersion is passed through unchanged.
     */
    public MsgWService(String url, int soapVersion, boolean debug) {
        super(url, "http://tempuri.org/", soapVersion, debug);
    }

    @Override
    public GetSendMsgConditionalResponse getSendMsgConditional(GetSendMsgConditional parameter) throws IOException, XmlPullParserException {
        // A fresh envelope per call. bodyOut carries the request, and its getPropertyInfo entries
        // decide the element names that get written.
        SoapSerializationEnvelope dotNetEnvelope = createSoapSerializationEnvelope();
        dotNetEnvelope.bodyOut = parameter;
        // With debug on, the ksoap2 transport keeps dumps of the request and the response. That is
        // why the same transport object is handed to logError on failure.
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = debug;
        try {
            // The SOAPAction string must match the service contract for this operation. When the
            // call returns, the parsed reply body is in dotNetEnvelope.bodyIn.
            httpTransport.call("http://tempuri.org/IMsgWService/GetSendMsgConditional",dotNetEnvelope);
            // A fault reply is thrown as it is. ksoap2's SoapFault extends IOException, so the
            // handler below catches it, logs it and passes it through parseSoapFault.
            if (dotNetEnvelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) dotNetEnvelope.bodyIn;
            }

            // The cast to AttributeContainer relies on the check above having ruled out a
            // SoapFault. getObject fills the new response instance, which is then logged under the
            // operation name and returned.
            GetSendMsgConditionalResponse result = (GetSendMsgConditionalResponse) KSoap2Utils.getObject(new GetSendMsgConditionalResponse(), (AttributeContainer)(dotNetEnvelope.bodyIn));
            logInfo("GetSendMsgConditional", result);
            return result;
        } catch (IOException iOException) {
            // Logging comes before any rethrow, so the exchange is recorded even when the
            // exception is replaced.
            logError(httpTransport);
            // parseSoapFault may derive a different IOException from the transport and envelope.
            // If it returns null, the original exception is rethrown unchanged.
            IOException ioException = parseSoapFault(httpTransport, dotNetEnvelope);
            throw ioException != null ? ioException : iOException;
        } catch (XmlPullParserException xmlPullParserException) {
            // A reply that cannot be parsed as XML is logged and rethrown without any fault
            // parsing.
            logError(httpTransport);
            throw xmlPullParserException;
        }
    }

    /**
     * Same flow as getSendMsgConditional, with two differences: the envelope is marked dotNet, and
     * the method declares and catches Exception. Any non-IO failure, including a
     * ClassCastException from mapping the reply, is therefore logged with the transport before it
     * propagates.
     */
    @Override
    public SendMsgResponse sendMsg(SendMsg parameter) throws IOException, Exception {
        SoapSerializationEnvelope dotNetEnvelope = createSoapSerializationEnvelope();
        dotNetEnvelope.bodyOut = parameter;
        // Only this operation sets dotNet, which changes how ksoap2 encodes the body for a
        // .NET-style service. The other eight keep whatever createSoapSerializationEnvelope chose.
        dotNetEnvelope.dotNet = true;
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = debug;
        try {
            httpTransport.call("http://tempuri.org/IMsgWService/SendMsg",dotNetEnvelope);
            if (dotNetEnvelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) dotNetEnvelope.bodyIn;
            }

            SendMsgResponse result = (SendMsgResponse) KSoap2Utils.getObject(new SendMsgResponse(), (AttributeContainer)(dotNetEnvelope.bodyIn));
            logInfo("SendMsg", result);
            return result;
        } catch (IOException iOException) {
            logError(httpTransport);
            IOException ioException = parseSoapFault(httpTransport, dotNetEnvelope);
            throw ioException != null ? ioException : iOException;
        } catch (Exception e) {
            // Reached by XmlPullParserException and by any other exception that is not an
            // IOException. It is rethrown as it is after logging.
            logError(httpTransport);
            throw e;
        }
    }

    /**
     * Same request, fault check, mapping and error path as getSendMsgConditional, using the
     * DeleteRecvMsgByTime action and response type.
     */
    @Override
    public DeleteRecvMsgByTimeResponse deleteRecvMsgByTime(DeleteRecvMsgByTime parameter) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope dotNetEnvelope = createSoapSerializationEnvelope();
        dotNetEnvelope.bodyOut = parameter;
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = debug;
        try {
            httpTransport.call("http://tempuri.org/IMsgWService/DeleteRecvMsgByTime",dotNetEnvelope);
            if (dotNetEnvelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) dotNetEnvelope.bodyIn;
            }

            DeleteRecvMsgByTimeResponse result = (DeleteRecvMsgByTimeResponse) KSoap2Utils.getObject(new DeleteRecvMsgByTimeResponse(), (AttributeContainer)(dotNetEnvelope.bodyIn));
            logInfo("DeleteRecvMsgByTime", result);
            return result;
        } catch (IOException iOException) {
            logError(httpTransport);
            IOException ioException = parseSoapFault(httpTransport, dotNetEnvelope);
            throw ioException != null ? ioException : iOException;
        } catch (XmlPullParserException xmlPullParserException) {
            logError(httpTransport);
            throw xmlPullParserException;
        }
    }

    /**
     * Same flow as getSendMsgConditional, using the DeleteRecvMsgByID action and response type.
     */
    @Override
    public DeleteRecvMsgByIDResponse deleteRecvMsgByID(DeleteRecvMsgByID parameter) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope dotNetEnvelope = createSoapSerializationEnvelope();
        dotNetEnvelope.bodyOut = parameter;
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = debug;
        try {
            httpTransport.call("http://tempuri.org/IMsgWService/DeleteRecvMsgByID",dotNetEnvelope);
            if (dotNetEnvelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) dotNetEnvelope.bodyIn;
            }

            DeleteRecvMsgByIDResponse result = (DeleteRecvMsgByIDResponse) KSoap2Utils.getObject(new DeleteRecvMsgByIDResponse(), (AttributeContainer)(dotNetEnvelope.bodyIn));
            logInfo("DeleteRecvMsgByID", result);
            return result;
        } catch (IOException iOException) {
            logError(httpTransport);
            IOException ioException = parseSoapFault(httpTransport, dotNetEnvelope);
            throw ioException != null ? ioException : iOException;
        } catch (XmlPullParserException xmlPullParserException) {
            logError(httpTransport);
            throw xmlPullParserException;
        }
    }

    /**
     * Same flow as getSendMsgConditional, using the GetRecvMsgByID action and response type.
     */
    @Override
    public GetRecvMsgByIDResponse getRecvMsgByID(GetRecvMsgByID parameter) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope dotNetEnvelope = createSoapSerializationEnvelope();
        dotNetEnvelope.bodyOut = parameter;
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = debug;
        try {
            httpTransport.call("http://tempuri.org/IMsgWService/GetRecvMsgByID",dotNetEnvelope);
            if (dotNetEnvelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) dotNetEnvelope.bodyIn;
            }

            GetRecvMsgByIDResponse result = (GetRecvMsgByIDResponse) KSoap2Utils.getObject(new GetRecvMsgByIDResponse(), (AttributeContainer)(dotNetEnvelope.bodyIn));
            logInfo("GetRecvMsgByID", result);
            return result;
        } catch (IOException iOException) {
            logError(httpTransport);
            IOException ioException = parseSoapFault(httpTransport, dotNetEnvelope);
            throw ioException != null ? ioException : iOException;
        } catch (XmlPullParserException xmlPullParserException) {
            logError(httpTransport);
            throw xmlPullParserException;
        }
    }

    /**
     * Same flow as getSendMsgConditional, using the DeleteSendMsgConditional action and response
     * type.
     */
    @Override
    public DeleteSendMsgConditionalResponse deleteSendMsgConditional(DeleteSendMsgConditional parameter) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope dotNetEnvelope = createSoapSerializationEnvelope();
        dotNetEnvelope.bodyOut = parameter;
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = debug;
        try {
            httpTransport.call("http://tempuri.org/IMsgWService/DeleteSendMsgConditional",dotNetEnvelope);
            if (dotNetEnvelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) dotNetEnvelope.bodyIn;
            }

            DeleteSendMsgConditionalResponse result = (DeleteSendMsgConditionalResponse) KSoap2Utils.getObject(new DeleteSendMsgConditionalResponse(), (AttributeContainer)(dotNetEnvelope.bodyIn));
            logInfo("DeleteSendMsgConditional", result);
            return result;
        } catch (IOException iOException) {
            logError(httpTransport);
            IOException ioException = parseSoapFault(httpTransport, dotNetEnvelope);
            throw ioException != null ? ioException : iOException;
        } catch (XmlPullParserException xmlPullParserException) {
            logError(httpTransport);
            throw xmlPullParserException;
        }
    }

    /**
     * Same flow as getSendMsgConditional, using the GetSendMsgByID action and response type.
     */
    @Override
    public GetSendMsgByIDResponse getSendMsgByID(GetSendMsgByID parameter) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope dotNetEnvelope = createSoapSerializationEnvelope();
        dotNetEnvelope.bodyOut = parameter;
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = debug;
        try {
            httpTransport.call("http://tempuri.org/IMsgWService/GetSendMsgByID",dotNetEnvelope);
            if (dotNetEnvelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) dotNetEnvelope.bodyIn;
            }

            GetSendMsgByIDResponse result = (GetSendMsgByIDResponse) KSoap2Utils.getObject(new GetSendMsgByIDResponse(), (AttributeContainer)(dotNetEnvelope.bodyIn));
            logInfo("GetSendMsgByID", result);
            return result;
        } catch (IOException iOException) {
            logError(httpTransport);
            IOException ioException = parseSoapFault(httpTransport, dotNetEnvelope);
            throw ioException != null ? ioException : iOException;
        } catch (XmlPullParserException xmlPullParserException) {
            logError(httpTransport);
            throw xmlPullParserException;
        }
    }

    /**
     * Same flow as getSendMsgConditional, using the GetRecvMsgByTime action and response type.
     */
    @Override
    public GetRecvMsgByTimeResponse getRecvMsgByTime(GetRecvMsgByTime parameter) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope dotNetEnvelope = createSoapSerializationEnvelope();
        dotNetEnvelope.bodyOut = parameter;
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = debug;
        try {
            httpTransport.call("http://tempuri.org/IMsgWService/GetRecvMsgByTime",dotNetEnvelope);
            if (dotNetEnvelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) dotNetEnvelope.bodyIn;
            }

            GetRecvMsgByTimeResponse result = (GetRecvMsgByTimeResponse) KSoap2Utils.getObject(new GetRecvMsgByTimeResponse(), (AttributeContainer)(dotNetEnvelope.bodyIn));
            logInfo("GetRecvMsgByTime", result);
            return result;
        } catch (IOException iOException) {
            logError(httpTransport);
            IOException ioException = parseSoapFault(httpTransport, dotNetEnvelope);
            throw ioException != null ? ioException : iOException;
        } catch (XmlPullParserException xmlPullParserException) {
            logError(httpTransport);
            throw xmlPullParserException;
        }
    }

    /**
     * Same flow as getSendMsgConditional, using the DeleteSendMsgByID action and response type.
     */
    @Override
    public DeleteSendMsgByIDResponse deleteSendMsgByID(DeleteSendMsgByID parameter) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope dotNetEnvelope = createSoapSerializationEnvelope();
        dotNetEnvelope.bodyOut = parameter;
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = debug;
        try {
            httpTransport.call("http://tempuri.org/IMsgWService/DeleteSendMsgByID",dotNetEnvelope);
            if (dotNetEnvelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) dotNetEnvelope.bodyIn;
            }

            DeleteSendMsgByIDResponse result = (DeleteSendMsgByIDResponse) KSoap2Utils.getObject(new DeleteSendMsgByIDResponse(), (AttributeContainer)(dotNetEnvelope.bodyIn));
            logInfo("DeleteSendMsgByID", result);
            return result;
        } catch (IOException iOException) {
            logError(httpTransport);
            IOException ioException = parseSoapFault(httpTransport, dotNetEnvelope);
            throw ioException != null ? ioException : iOException;
        } catch (XmlPullParserException xmlPullParserException) {
            logError(httpTransport);
            throw xmlPullParserException;
        }
    }
}
