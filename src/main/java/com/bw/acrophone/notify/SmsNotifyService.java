/*
 * Sends a `SendMsg` SOAP request to a fixed SMS web service and turns the outcome into a
 * ResultType. An I/O failure gives UNCONNECT; an XML parse error, a SOAP fault or an empty
 * response gives INCORRENT; any non-null response gives SUCCESS. Nothing is thrown to the caller.
 */
package com.bw.acrophone.notify;

import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description	
 * WebSevice 短信重构通知服务请求
 */
public class SmsNotifyService {

	static final String NAMESPACE = "http://tempuri.org/";
	
	public enum ResultType{
		SUCCESS,UNCONNECT,INCORRENT;
	}
	
	public SmsNotifyService() {
		
	}
	
	public ResultType sendSms(String ID, String target, String content)
	{	
		String action = "http://tempuri.org/IMsgWService/SendMsg";
		String serviceAddress = "http://192.168.106.95:8890/SMSWebService";
		SoapObject soapObject = new SoapObject(NAMESPACE, "SendMsg");
		
		soapObject.addProperty("ID", "123456789");
		soapObject.addProperty("Target", "10000000000");
		soapObject.addProperty("Content", "Test from android");
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
		envelope.bodyOut = soapObject;
		envelope.dotNet = true;//为调用.net的WebService
		
		// The HTTP timeout is 5000 ms, and a timeout surfaces as IOException, which gives
		// UNCONNECT.
		HttpTransportSE ht = new HttpTransportSE(serviceAddress, 5000);
		ht.debug = true;
		
		try {
			ht.call(action, envelope);
		} catch (IOException e) {
			e.printStackTrace();
			return ResultType.UNCONNECT;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return ResultType.INCORRENT;
		}
		
		Object response = null;
		try {
			// When bodyIn is null, response stays null, and the check below returns INCORRENT.
			if (envelope.bodyIn != null) {
				response = envelope.getResponse();
			}
		} catch (SoapFault e) {
			e.printStackTrace();
			return ResultType.INCORRENT;
		}
		
		if (response == null) {
			LogUtils.e("-----------null-----------");
			return ResultType.INCORRENT;
		}else {
			// Only a non-null response reaches SUCCESS; its content is logged but not checked.
			LogUtils.e("-----------****-----------"+response.toString());
		}
		
		return ResultType.SUCCESS;
	}
}
