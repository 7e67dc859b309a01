/*
 * Holds the one string result of a SendTTS reply. fromSoapResponse fills it from the received
 * container by the element name SendTTSResult. The index-based property methods expose that same
 * field to ksoap2 as property 0.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class SendTTSResponse extends SoapObject implements Deserializable {
	private String sendTTSResult;

	public SendTTSResponse() {
		super("http://tempuri.org/", "SendTTSResponse");
	}

	/**
	 * Lets a subclass reuse this single-field layout under another namespace and element name.
	 */
	protected SendTTSResponse(final String namespace, final String name) {
		super(namespace, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer resp) {
		fromSoapResponse(this, resp);
	}

	@SuppressWarnings("unchecked")
	protected void fromSoapResponse(final SendTTSResponse obj, final AttributeContainer resp) {
		obj.setSendTTSResult(KSoap2Utils.getString(resp, "SendTTSResult"));
	}

	@Override
	public int getPropertyCount() {
		// Must match getProperty and getPropertyInfo, where 0 is the only index with data.
		return 1;
	}

	@Override
	public Object getProperty(final int index) {
		// Any index other than 0 yields null.
		switch (index) {
		case 0:
			return sendTTSResult;
		default:
			return null;
		}
	}

	@Override
	public void getPropertyInfo(final int index, @SuppressWarnings("rawtypes") final Hashtable properties, final PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "SendTTSResult";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(final int index, final Object value) {}

	public String getSendTTSResult() {
		return sendTTSResult;
	}

	public void setSendTTSResult(final String newValue) {
		this.sendTTSResult = newValue;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("SendTTSResponse [");

		sb.append("sendTTSResult=").append(sendTTSResult);
		sb.append(']');
		return sb.toString();
	}
}
