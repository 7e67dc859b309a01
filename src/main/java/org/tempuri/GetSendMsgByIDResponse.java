/*
 * Holds the string read from the GetSendMsgByIDResult element, inside a ksoap2 SoapObject named
 * GetSendMsgByIDResponse. A caller runs fromSoapResponse on the returned AttributeContainer and
 * then reads the value through getGetSendMsgByIDResult. The index methods expose the same field as
 * property 0.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetSendMsgByIDResponse extends SoapObject implements Deserializable {

	private String getSendMsgByIDResult;

	public GetSendMsgByIDResponse() {
		super("http://tempuri.org/", "GetSendMsgByIDResponse");
	}

	protected GetSendMsgByIDResponse(final String ns, final String name) {
		super(ns, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer newReturn) {
		this.fromSoapResponse(this, newReturn);
	}

	/**
	 * Only this one named element is read; any other content of the container is ignored.
	 */
	protected void fromSoapResponse(final GetSendMsgByIDResponse newResult, final AttributeContainer newReturn) {
		newResult.setGetSendMsgByIDResult(KSoap2Utils.getString(newReturn, "GetSendMsgByIDResult"));
	}

	public int getPropertyCount() {
		return 1;
	}

	/**
	 * Returns null for any index but 0, consistent with a count of 1.
	 */
	public Object getProperty(final int propertyIndex) {
		Object newResult = null;
		switch (propertyIndex) {
		case 0:
			newResult = getSendMsgByIDResult;
			break;
		default:
			break;
		}
		return newResult;
	}

	public void setProperty(final int propertyIndex, final Object value) {

	}

	/**
	 * Uses the same element name that fromSoapResponse reads, so writing and reading use one name.
	 */
	public void getPropertyInfo(final int propertyIndex, final Hashtable properties, final PropertyInfo info) {
		switch (propertyIndex) {
		case 0:
			info.name = "GetSendMsgByIDResult";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	public String getGetSendMsgByIDResult() {
		return this.getSendMsgByIDResult;
	}

	public void setGetSendMsgByIDResult(final String newGetSendMsgByIDResult) {
		getSendMsgByIDResult = newGetSendMsgByIDResult;
	}

	@Override
	public String toString() {
		// Prints GetSendMsgByIDResponse [getSendMsgByIDResult=null] before any value is set.
		StringBuilder sb = new StringBuilder("GetSendMsgByIDResponse [");
		sb.append("getSendMsgByIDResult=").append(this.getSendMsgByIDResult);
		return sb.append(']').toString();
	}
}
