/*
 * SOAP client for the IFaxWService contract in which each method handles one operation the same
 * way. It creates an envelope, attaches the request, posts it with a new HttpTransportSE to the
 * inherited url, and turns the reply body into the matching response type. A reply body that is a
 * SoapFault is thrown; because SoapFault is an IOException, it lands in the IOException handler,
 * which logs the transport and throws what parseSoapFault returns, or the original exception when
 * that is null. XML parse errors are logged and rethrown unchanged.
 */
package org.tempuri;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.binding.BindingStubBase;
import org.ksoap2.deserialization.KSoap2Utils;
import org.xmlpull.v1.XmlPullParserException;

public class FaxWService extends BindingStubBase
	implements BasicHttpBinding_IFaxWService
{

	public FaxWService(String url, int soapVer, boolean isDebug)
	{
		super(url, "http://tempuri.org/", soapVer, isDebug);
	}

	/**
	 * Unlike the other methods, this one registers MarshalBase64 on the envelope, so byte array
	 * properties in the request are written as base64. It also attaches the request with
	 * setOutputSoapObject instead of assigning bodyOut.
	 */
	public SendFaxResponse sendFax(SendFax params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envelope);
		envelope.setOutputSoapObject(params);
		SendFaxResponse ret = null;
		// A new transport is made for each call, so calls share no connection state; the debug
		// flag decides whether the transport keeps the raw request and response dumps that
		// logError can use.
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			// This string is sent as the SOAPAction and must match the action the service declares
			// for SendFax.
			transport.call("http://tempuri.org/IFaxWService/SendFax", envelope);
			// SoapFault extends IOException, so this throw is caught just below, where
			// parseSoapFault may replace it.
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			// A body that is neither a SoapFault nor an AttributeContainer makes this cast throw
			// ClassCastException, which neither catch block handles.
			ret = (SendFaxResponse) KSoap2Utils.getObject(new SendFaxResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("SendFax", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			// Falls back to the original exception when parseSoapFault returns null.
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * Follows the same request and fault path as sendFax but without base64 registration; the
	 * GetSendFaxDetail reply becomes a GetSendFaxDetailResponse.
	 */
	public GetSendFaxDetailResponse getSendFaxDetail(GetSendFaxDetail params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		GetSendFaxDetailResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/GetSendFaxDetail", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (GetSendFaxDetailResponse) KSoap2Utils.getObject(new GetSendFaxDetailResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("GetSendFaxDetail", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * Sends a GetSendFaxByID request under its own SOAPAction and maps the reply into a
	 * GetSendFaxByIDResponse; faults and parse errors are handled as in sendFax.
	 */
	public GetSendFaxByIDResponse getSendFaxByID(GetSendFaxByID params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		GetSendFaxByIDResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/GetSendFaxByID", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (GetSendFaxByIDResponse) KSoap2Utils.getObject(new GetSendFaxByIDResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("GetSendFaxByID", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * Posts SetFaxRead and returns the reply as a SetFaxReadResponse, logged under the operation
	 * name.
	 */
	public SetFaxReadResponse setFaxRead(SetFaxRead params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		SetFaxReadResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/SetFaxRead", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (SetFaxReadResponse) KSoap2Utils.getObject(new SetFaxReadResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("SetFaxRead", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * Queries GetRecvFaxConditional; the reply body is copied into a new
	 * GetRecvFaxConditionalResponse.
	 */
	public GetRecvFaxConditionalResponse getRecvFaxConditional(GetRecvFaxConditional params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		GetRecvFaxConditionalResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/GetRecvFaxConditional", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (GetRecvFaxConditionalResponse) KSoap2Utils.getObject(new GetRecvFaxConditionalResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("GetRecvFaxConditional", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * The GetSendFaxConditional counterpart of getRecvFaxConditional, differing only in the action
	 * string and the types.
	 */
	public GetSendFaxConditionalResponse getSendFaxConditional(GetSendFaxConditional params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		GetSendFaxConditionalResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/GetSendFaxConditional", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (GetSendFaxConditionalResponse) KSoap2Utils.getObject(new GetSendFaxConditionalResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("GetSendFaxConditional", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * Posts DeleteSendFaxByID; the returned DeleteSendFaxByIDResponse is whatever
	 * KSoap2Utils.getObject builds from the body.
	 */
	public DeleteSendFaxByIDResponse deleteSendFaxByID(DeleteSendFaxByID params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		DeleteSendFaxByIDResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/DeleteSendFaxByID", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (DeleteSendFaxByIDResponse) KSoap2Utils.getObject(new DeleteSendFaxByIDResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("DeleteSendFaxByID", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * Posts DeleteRecvFaxConditional under its own SOAPAction and converts the reply to a
	 * DeleteRecvFaxConditionalResponse.
	 */
	public DeleteRecvFaxConditionalResponse deleteRecvFaxConditional(DeleteRecvFaxConditional params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		DeleteRecvFaxConditionalResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/DeleteRecvFaxConditional", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (DeleteRecvFaxConditionalResponse) KSoap2Utils.getObject(new DeleteRecvFaxConditionalResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("DeleteRecvFaxConditional", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * Posts DeleteSendFaxConditional and converts the reply to a DeleteSendFaxConditionalResponse,
	 * with the shared fault handling.
	 */
	public DeleteSendFaxConditionalResponse deleteSendFaxConditional(DeleteSendFaxConditional params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		DeleteSendFaxConditionalResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/DeleteSendFaxConditional", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (DeleteSendFaxConditionalResponse) KSoap2Utils.getObject(new DeleteSendFaxConditionalResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("DeleteSendFaxConditional", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * Sends a GetRecvFaxByID whose only element is FaxID and returns a GetRecvFaxByIDResponse
	 * carrying a single string result.
	 */
	public GetRecvFaxByIDResponse getRecvFaxByID(GetRecvFaxByID params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		GetRecvFaxByIDResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/GetRecvFaxByID", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (GetRecvFaxByIDResponse) KSoap2Utils.getObject(new GetRecvFaxByIDResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("GetRecvFaxByID", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	
	/**
	 * Posts DeleteRecvFaxByID and returns the reply as a DeleteRecvFaxByIDResponse; an IOException
	 * from the transport or a fault is logged before it is rethrown.
	 */
	public DeleteRecvFaxByIDResponse deleteRecvFaxByID(DeleteRecvFaxByID params) throws java.io.IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createSoapSerializationEnvelope();
		envelope.bodyOut = params;
		DeleteRecvFaxByIDResponse ret = null;
		HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try{
			transport.call("http://tempuri.org/IFaxWService/DeleteRecvFaxByID", envelope);
			if(envelope.bodyIn instanceof SoapFault) throw (SoapFault)envelope.bodyIn;
			ret = (DeleteRecvFaxByIDResponse) KSoap2Utils.getObject(new DeleteRecvFaxByIDResponse(), (AttributeContainer)envelope.bodyIn);
			logInfo("DeleteRecvFaxByID", ret);
		} catch (java.io.IOException e) {
			logError(transport);
			java.io.IOException ex = parseSoapFault(transport, envelope);
			throw ex == null ? e : ex;
		} catch (XmlPullParserException e) {
			logError(transport);
			throw e;
		}
		return ret;
	}
	

}
