/*
 * Holds the single string returned under GetSendFaxDetailResult, inside a ksoap2 SoapObject named
 * GetSendFaxDetailResponse. fromSoapResponse reads that element from an AttributeContainer into
 * the field. The index methods expose the same field as property 0 when ksoap2 serializes the
 * object.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetSendFaxDetailResponse extends SoapObject implements Deserializable {

	private String getSendFaxDetailResult;

	public GetSendFaxDetailResponse() {
		super("http://tempuri.org/", "GetSendFaxDetailResponse");
	}

	/**
	 * Allows a subclass to keep the field mapping under its own namespace and element name.
	 */
	protected GetSendFaxDetailResponse(final String ns, final String name) {
		super(ns, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer newReturn) {
		this.fromSoapResponse(this, newReturn);
	}

	/**
	 * Takes the target as a parameter, so a subclass instance can be filled by the same code.
	 */
	protected void fromSoapResponse(final GetSendFaxDetailResponse newResult, final AttributeContainer newReturn) {
		newResult.setGetSendFaxDetailResult(KSoap2Utils.getString(newReturn, "GetSendFaxDetailResult"));
	}

	public int getPropertyCount() {
		return 1;
	}

	/**
	 * Only index 0 maps to the field; any other index gives null, which matches getPropertyCount
	 * of 1.
	 */
	public Object getProperty(final int propertyIndex) {
		Object newResult = null;
		switch (propertyIndex) {
		case 0:
			newResult = getSendFaxDetailResult;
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
			info.name = "GetSendFaxDetailResult";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	public String getGetSendFaxDetailResult() {
		return this.getSendFaxDetailResult;
	}

	public void setGetSendFaxDetailResult(final String newGetSendFaxDetailResult) {
		getSendFaxDetailResult = newGetSendFaxDetailResult;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("GetSendFaxDetailResponse [");
		sb.append("getSendFaxDetailResult=").append(this.getSendFaxDetailResult);
		return sb.append(']').toString();
	}
}
