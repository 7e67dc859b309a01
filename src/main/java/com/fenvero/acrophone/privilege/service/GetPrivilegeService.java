package com.fenvero.acrophone.privilege.service;

import android.content.Context;
import android.text.TextUtils;

import com.bw.acrophone.Utils.XMPPConfiguration;
import com.fenvero.acrophone.util.LogUtil;

import org.apache.log4j.Logger;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The UUM login and the settings it works with. The settings (server addresses, login mode,
 * dial prefixes ...) are kept in the XMPP configuration store, where the other UUM services read
 * them. {@link #forceLoginin} logs in at the UUM web service (axis2 UUMWebService, namespace
 * http://webServiceClass, operation forceLoginin with userName, password and deviceType), trying
 * the main server first and the alternative one when the main one cannot be reached; the XML the
 * service answers with (a "result" element, see LoginSuccessInfo) is then kept for
 * {@link #getLoginSuccessInf()}.
 */
public class GetPrivilegeService {

	static final String NAMESPACE = "http://webServiceClass";
	static final String METHOD_NAME = "forceLoginin";
	private static final String DEVICETYPE = "android";
	private static final int TIMEOUT = 10000;

	public enum ResultType {
		/**
		 * The service answered with the login information.
		 */
		SUCCESS,
		/**
		 * Neither server could be reached.
		 */
		CONNECT_FAILED,
		/**
		 * A server answered without login information.
		 */
		LOGIN_FAILED
	}

	private final Logger mLogger = LogUtil.getLogger(GetPrivilegeService.class);
	private final XMPPConfiguration mXmppConfig;
	private String mLoginSuccessInf;

	public GetPrivilegeService(Context context) {
		mXmppConfig = new XMPPConfiguration(context);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mXmppConfig.getBoolean(key, defValue);
	}

	public boolean putBoolean(String key, boolean value) {
		return mXmppConfig.putBoolean(key, value);
	}

	public String getString(String key, String defValue) {
		return mXmppConfig.getString(key, defValue);
	}

	public boolean putString(String key, String value) {
		return mXmppConfig.putString(key, value);
	}

	public boolean commit() {
		return mXmppConfig.commit();
	}

	/**
	 * Logs the user in at the UUM server host:port, or at alterHost:port when host cannot be
	 * reached.
	 */
	public ResultType forceLoginin(String host, String port, String alterHost, String userName, String password) {
		mLoginSuccessInf = null;
		ResultType result = login(host, port, userName, password);
		if (result == ResultType.CONNECT_FAILED && !TextUtils.isEmpty(alterHost) && !alterHost.equals(host)) {
			mLogger.info("UUM server " + host + " not reachable, trying " + alterHost);
			result = login(alterHost, port, userName, password);
		}
		return result;
	}

	private ResultType login(String host, String port, String userName, String password) {
		String url = "http://" + host + ":" + port + "/axis2/services/UUMWebService";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("userName", userName);
		request.addProperty("password", password);
		request.addProperty("deviceType", DEVICETYPE);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
		envelope.bodyOut = request;
		envelope.dotNet = true;

		HttpTransportSE transport = new HttpTransportSE(url, TIMEOUT);
		transport.debug = true;
		try {
			transport.call(NAMESPACE + "/" + METHOD_NAME, envelope);
		} catch (SoapFault e) {
			mLogger.error("UUM login refused: " + e.getMessage());
			return ResultType.LOGIN_FAILED;
		} catch (IOException e) {
			mLogger.error("UUM login at " + url + " failed", e);
			return ResultType.CONNECT_FAILED;
		} catch (XmlPullParserException e) {
			mLogger.error("UUM login answer of " + url + " unreadable", e);
			return ResultType.LOGIN_FAILED;
		}
		Object response = null;
		try {
			if (envelope.bodyIn != null) {
				response = envelope.getResponse();
			}
		} catch (SoapFault e) {
			mLogger.error("UUM login refused: " + e.getMessage());
			return ResultType.LOGIN_FAILED;
		}
		if (response == null || TextUtils.isEmpty(response.toString())) {
			return ResultType.LOGIN_FAILED;
		}
		mLoginSuccessInf = response.toString();
		return ResultType.SUCCESS;
	}

	/**
	 * The XML of the last successful login, or null.
	 */
	public String getLoginSuccessInf() {
		return mLoginSuccessInf;
	}
}
