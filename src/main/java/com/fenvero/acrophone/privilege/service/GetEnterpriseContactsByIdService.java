/*
 * Fetches one enterprise contact by id from the remote UUMWebService's getEnterpriseContactsById
 * SOAP operation and turns the XML reply into an EnterpriseContacts object, parsed by
 * EnterpriseContacts.parser. The caller's id goes in the body, while the header carries the stored
 * user id and key. The looked-up id and the authenticating account can therefore differ. Failures
 * at any step are printed and yield null.
 */
package com.fenvero.acrophone.privilege.service;

import android.content.Context;
import android.util.Log;

import com.bw.acrophone.PrivilegeUtils;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.acrophone.notify.bean.EnterpriseContacts;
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

public class GetEnterpriseContactsByIdService {

	static final String NAMESPACE = "http://webServiceClass";

	private XMPPConfiguration mXmppConfig;

	public GetEnterpriseContactsByIdService(Context context) {
		mXmppConfig = new XMPPConfiguration(context);
	}

	private static String DEVICETYPE = "android";

	public EnterpriseContacts getEnterpriseContactsByIdService(String userid) {

		String serviceip = mXmppConfig.getString(
				PrivilegeUtil.PRIVILEGE_MAIN_SERVICEIP,
				PrivilegeUtils.DEFAULT_PRIVILEGE_MAIN_SERVICEIP);
		String serviceport = mXmppConfig.getString(
				PrivilegeUtil.PRIVILEGE_SERVICE_PORT,
				PrivilegeUtils.DEFAULT_PRIVILEGE_SERVICE_PORT);

		// This is the stored account used for authentication, separate from the userid argument
		// being looked up.
		String userId = mXmppConfig.getString("uum_user_id", "");

		String uum_user_key = mXmppConfig.getString(
				"uum_user_key", "");

		String appServerUrl = "http://" + serviceip + ":" + serviceport
				+ "/axis2/services/UUMWebService";
		final String soapAction = "http://webServiceClass/getEnterpriseContactsById";// 命名空间+方法名称
		Element[] headerElements = webserviceCreateHeader(userId, uum_user_key,
				DEVICETYPE);
		SoapObject rpc = null;
		rpc = new SoapObject(NAMESPACE, "getEnterpriseContactsById");
		Log.e("lll", "getEnterpriseContactsById id up=="+userid);
		// The requested id is the only body parameter, and it is named id.
		rpc.addProperty("id", userid);

		/*
		 * 创建SoapSerializationEnvelope 对象，同时指定soap版本号
		 */
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				100);
		envelope.headerOut = headerElements;
		envelope.bodyOut = rpc;
		envelope.dotNet = true;

		// The timeout is 2000 ms, so a slower server surfaces as an IOException that is printed
		// below and leads to a null return.
		HttpTransportSE ht = new HttpTransportSE(appServerUrl, 2000);
		ht.debug = true;

		/*
		 * 使用call方法调用WebService方法
		 */
		try {
			ht.call(soapAction, envelope);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		/*
		 * 使用getResponse方法获得WebService方法的返回结果。
		 */
		Object result = null;
		try {
			// getResponse runs only when a reply body was parsed. A fault reply throws SoapFault,
			// and result stays null.
			if (envelope.bodyIn != null) {
				result = envelope.getResponse();
			}
		} catch (SoapFault e) {
			e.printStackTrace();
		}

		EnterpriseContacts list = null;
		if (result != null) {
			LogUtils.e(result.toString());
			try {
				// The reply's string form is parsed as XML, and any exception from the parser
				// leaves list null.
				list = EnterpriseContacts.parser(new ByteArrayInputStream(
						result.toString().getBytes()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return list;
	}

	// 创建自定义soap接口的头文件
	public Element[] webserviceCreateHeader(String user, String pwd,
			String devicesType) {
		// CredentialSoapHeader gets UserId, PassWord and DeviceType children in NAMESPACE.
		// headerOut expects an array, so the header is wrapped in a single slot.
		Element[] header = new Element[1];
		header[0] = new Element().createElement(NAMESPACE,
				"CredentialSoapHeader");
		Element username = new Element().createElement(NAMESPACE, "UserId");
		username.addChild(Node.TEXT, user);
		header[0].addChild(Node.ELEMENT, username);
		Element password = new Element().createElement(NAMESPACE, "PassWord");
		password.addChild(Node.TEXT, pwd);
		header[0].addChild(Node.ELEMENT, password);

		Element DeviceType = new Element()
				.createElement(NAMESPACE, "DeviceType");
		DeviceType.addChild(Node.TEXT, devicesType);
		header[0].addChild(Node.ELEMENT, DeviceType);

		LogUtils.e(header[0].toString());
		return header;
	}

}
