/*
 * Holds the string read from the GetTTSByIDResult element, in a ksoap2 SoapObject named
 * GetTTSByIDResponse. After fromSoapResponse runs on the returned container, the value is
 * available through getGetTTSByIDResult and, for serialization, as property 0.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetTTSByIDResponse extends SoapObject implements Deserializable {

	private String getTTSByIDResult;

	public GetTTSByIDResponse() {
		super("http://tempuri.org/", "GetTTSByIDResponse");
	}

	/**
	 * Lets a subclass reuse the field mapping under its own namespace and name.
	 */
	protected GetTTSByIDResponse(final String ns, final String name) {
		super(ns, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer newReturn) {
		this.fromSoapResponse(this, newReturn);
	}

	/**
	 * Reads only the GetTTSByIDResult element and writes it into the given target.
	 */
	protected void fromSoapResponse(final GetTTSByIDResponse newResult, final AttributeContainer newReturn) {
		newResult.setGetTTSByIDResult(KSoap2Utils.getString(newReturn, "GetTTSByIDResult"));
	}

	public int getPropertyCount() {
		return 1;
	}

	/**
	 * Any index but 0 gives null, consistent with the count of 1.
	 */
	public Object getProperty(final int propertyIndex) {
		Object newResult = null;
		switch (propertyIndex) {
		case 0:
			newResult = getTTSByIDResult;
			break;
		default:
			break;
		}
		return newResult;
	}

	public void setProperty(final int propertyIndex, final Object value) {

	}

	/**
	 * Uses the same element name that fromSoapResponse reads, so writing and reading agree.
	 */
	public void getPropertyInfo(final int propertyIndex, final Hashtable properties, final PropertyInfo info) {
		switch (propertyIndex) {
		case 0:
			info.name = "GetTTSByIDResult";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	public String getGetTTSByIDResult() {
		return this.getTTSByIDResult;
	}

	public void setGetTTSByIDResult(final String newGetTTSByIDResult) {
		getTTSByIDResult = newGetTTSByIDResult;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("GetTTSByIDResponse [");
		sb.append("getTTSByIDResult=").append(this.getTTSByIDResult);
		return sb.append(']').toString();
	}
}
