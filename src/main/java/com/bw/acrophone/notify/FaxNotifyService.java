/*
 * Sends a file as a fax through a .NET SOAP `SendFax` call to the given service address and
 * returns the raw response object, or null when the response has no body. Transport, parse and
 * SOAP fault errors are all rethrown to the caller.
 */
package com.bw.acrophone.notify;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description	
 * WebSevice 传真重构通知服务请求
 */
public class FaxNotifyService {

	static final String NAMESPACE = "http://tempuri.org/";
	public enum ResultType{
		SUCCESS,UNCONNECT,INCORRENT;
	}
	
	public Object sendFax(String ID, String target, String fileName, byte[] fileData, String serviceAddress) throws Exception
	{	
		String action = "http://tempuri.org/IFaxWService/SendFax";
		SoapObject soapObject = new SoapObject(NAMESPACE, "SendFax");
		
		soapObject.addProperty("Send_Id", ID);
		soapObject.addProperty("Recv_List", target);
		soapObject.addProperty("FileName", fileName);
		soapObject.addProperty("FileData", fileData);
		
		// 110 is the ksoap2 constant for SOAP 1.1.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		// Registering the Base64 marshaller lets the byte[] FileData property be serialized as
		// base64 text.
		new MarshalBase64().register(envelope); // serialization 
		
		envelope.setOutputSoapObject(soapObject);
		envelope.dotNet = true;//为调用.net的WebService
		
		// The HTTP timeout is 15000 ms.
		HttpTransportSE ht = new HttpTransportSE(serviceAddress, 15000);
		ht.debug = true;
		
		Object resultObject = null;
		try {
			ht.call(action, envelope);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		}catch (Exception e) {
			throw e;
		}
		
		try {
			if (envelope.bodyIn != null) {
				// getResponse throws SoapFault when the body holds a fault, and that fault is
				// rethrown below.
				resultObject = envelope.getResponse();
			}
		} catch (SoapFault e) {
			e.printStackTrace();
			throw e;
		}
		
		return resultObject;
	}
}
