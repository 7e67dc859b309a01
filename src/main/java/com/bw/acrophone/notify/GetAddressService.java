/*
 * Asks a UUM SOAP web service for the address of a named service and parses the returned XML text
 * into a ServiceAddress. The host and port are read from stored XMPP configuration, with privilege
 * defaults as fallback. The stored user id and key go in a credential SOAP header. Every failure
 * is only printed, so callers must handle a null result.
 */
package com.bw.acrophone.notify;

import android.content.Context;

import com.bw.acrophone.PrivilegeUtils;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.acrophone.notify.bean.ServiceAddress;
import com.bw.acrophone.notify.bean.ServiceAddressParser;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class GetAddressService {

	/**
	 * Settings are read again on each lookup, so a changed IP or port takes effect on the next
	 * call.
	 */
	private XMPPConfiguration mXmppConfig;
	private static String DEVICETYPE = "android";
	static final String NAMESPACE = "http://webServiceClass";
	
	public GetAddressService(Context context) {
		this.mXmppConfig = new XMPPConfiguration(context);
	}

	/**
	 * @methodName getServiceAddressByName
	 * @how 根据接口名获取指定的服务地址
	 * @return ServiceAddress 指定服务地址
	 * @Exception 无
	 */
	public ServiceAddress getServiceAddressByName(String serviceName) {
		String serviceIp = mXmppConfig.getString(PrivilegeUtil.PRIVILEGE_MAIN_SERVICEIP,	PrivilegeUtils.DEFAULT_PRIVILEGE_MAIN_SERVICEIP);
		String servicePort = mXmppConfig.getString(PrivilegeUtil.PRIVILEGE_SERVICE_PORT,PrivilegeUtils.DEFAULT_PRIVILEGE_SERVICE_PORT);
		// A missing user id or key is sent as an empty string.
		String userName = mXmppConfig.getString("uum_user_id","");
		String userPassword=mXmppConfig.getString("uum_user_key","");
		
		String SERVICE_URL = "http://" + serviceIp + ":" + servicePort + "/axis2/services/UUMWebService";
		String action = "http://webServiceClass/getServiceAddressByName";
		Element[] headers = this.webserviceCreateHeader(userName,userPassword,DEVICETYPE);
		SoapObject request = new SoapObject(NAMESPACE, "getServiceAddressByName");
		request.addProperty("name",serviceName);

		// 100 is the ksoap2 constant for SOAP 1.0.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				100);
		// The header and body are assigned directly to headerOut and bodyOut instead of going
		// through setOutputSoapObject.
		envelope.headerOut = headers;
		envelope.bodyOut = request;
		envelope.dotNet = true;// 为调用.net的WebService

		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL, 30000);
		ht.debug = true;
		
		// If the call fails, the error is only printed, bodyIn stays null and the method returns
		// null.
		try {
			ht.call(action, envelope);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		Object response = null;
		try {
			if (envelope.bodyIn != null) {
				response = envelope.getResponse();
			}
		} catch (SoapFault e){
			e.printStackTrace();
		}
		
		ServiceAddress serviceAddress = null;
		if (response != null) {
			LogUtils.e(response.toString());
			try {
				// The response text is encoded with the platform default charset and then parsed.
				// A parse failure leaves the result null.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(response.toString().getBytes());
				serviceAddress = ServiceAddressParser.parser(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return serviceAddress;
	}
	
	
	

	/**
	 * @methodName webserviceCreateHeader
	 * @how 创建服务的Header
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @return 创建好的服务header
	 */
	public Element[] webserviceCreateHeader(String userName, String password,String deviceType) {
		Element[] headers = new Element[1];
		headers[0] = new Element().createElement(NAMESPACE, "CredentialSoapHeader");
		Element user = new Element().createElement(NAMESPACE, "UserId");	
		user.addChild(Node.TEXT, userName);
		headers[0].addChild(Node.ELEMENT, user);
		Element pass = new Element().createElement(NAMESPACE, "PassWord");
		pass.addChild(Node.TEXT, password);
		headers[0].addChild(Node.ELEMENT, pass);
		Element DeviceType = new Element().createElement(NAMESPACE, "DeviceType");
		DeviceType.addChild(Node.TEXT, deviceType);
		headers[0].addChild(Node.ELEMENT, DeviceType);
		return headers;
	}
}
