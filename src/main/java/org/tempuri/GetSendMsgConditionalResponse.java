/*
 * Holds the string returned under GetSendMsgConditionalResult, as a ksoap2 SoapObject named
 * GetSendMsgConditionalResponse. fromSoapResponse copies that element into the field, and the
 * index methods expose it as the single property 0. The result stays one string and is not split
 * into records here.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetSendMsgConditionalResponse extends SoapObject implements Deserializable {

	private String getSendMsgConditionalResult;

	public GetSendMsgConditionalResponse() {
		super("http://tempuri.org/", "GetSendMsgConditionalResponse");
	}

	/**
	 * Lets a subclass keep this mapping under a different namespace and element name.
	 */
	protected GetSendMsgConditionalResponse(final String ns, final String name) {
		super(ns, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer newReturn) {
		this.fromSoapResponse(this, newReturn);
	}

	/**
	 * Fills the object passed in, so a subclass instance can reuse this mapping.
	 */
	protected void fromSoapResponse(final GetSendMsgConditionalResponse newResult, final AttributeContainer newReturn) {
		newResult.setGetSendMsgConditionalResult(KSoap2Utils.getString(newReturn, "GetSendMsgConditionalResult"));
	}

	public int getPropertyCount() {
		return 1;
	}

	/**
	 * Any index other than 0 yields null.
	 */
	public Object getProperty(final int propertyIndex) {
		Object newResult = null;
		switch (propertyIndex) {
		case 0:
			newResult = getSendMsgConditionalResult;
			break;
		default:
			break;
		}
		return newResult;
	}

	public void setProperty(final int propertyIndex, final Object value) {

	}

	public void getPropertyInfo(final int propertyIndex, final Hashtable properties, final PropertyInfo info) {
		switch (propertyIndex) {
		case 0:
			info.name = "GetSendMsgConditionalResult";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	public String getGetSendMsgConditionalResult() {
		return this.getSendMsgConditionalResult;
	}

	public void setGetSendMsgConditionalResult(final String newGetSendMsgConditionalResult) {
		getSendMsgConditionalResult = newGetSendMsgConditionalResult;
	}

	@Override
	public String toString() {
		// An unset result prints as GetSendMsgConditionalResponse
		// [getSendMsgConditionalResult=null].
		StringBuilder sb = new StringBuilder("GetSendMsgConditionalResponse [");
		sb.append("getSendMsgConditionalResult=").append(this.getSendMsgConditionalResult);
		return sb.append(']').toString();
	}
}
