/*
 * Holds the single string returned under GetTTSConditionalResult, as a ksoap2 SoapObject named
 * GetTTSConditionalResponse. fromSoapResponse copies that element into the field, and the index
 * methods expose it as property 0 when the object is serialized. The string is kept as is and is
 * not parsed.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetTTSConditionalResponse extends SoapObject implements Deserializable {

	private String getTTSConditionalResult;

	public GetTTSConditionalResponse() {
		super("http://tempuri.org/", "GetTTSConditionalResponse");
	}

	/**
	 * Allows a subclass to reuse this mapping under another namespace and element name.
	 */
	protected GetTTSConditionalResponse(final String ns, final String name) {
		super(ns, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer newReturn) {
		this.fromSoapResponse(this, newReturn);
	}

	/**
	 * Fills the given object rather than this, so subclasses can share the code.
	 */
	protected void fromSoapResponse(final GetTTSConditionalResponse newResult, final AttributeContainer newReturn) {
		newResult.setGetTTSConditionalResult(KSoap2Utils.getString(newReturn, "GetTTSConditionalResult"));
	}

	public int getPropertyCount() {
		return 1;
	}

	/**
	 * Returns null for every index but 0.
	 */
	public Object getProperty(final int propertyIndex) {
		Object newResult = null;
		switch (propertyIndex) {
		case 0:
			newResult = getTTSConditionalResult;
			break;
		default:
			break;
		}
		return newResult;
	}

	public void setProperty(final int propertyIndex, final Object value) {

	}

	/**
	 * Index 0 is described as a string in the same namespace as the constructor; other indexes
	 * leave info unchanged.
	 */
	public void getPropertyInfo(final int propertyIndex, final Hashtable properties, final PropertyInfo info) {
		switch (propertyIndex) {
		case 0:
			info.name = "GetTTSConditionalResult";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	public String getGetTTSConditionalResult() {
		return this.getTTSConditionalResult;
	}

	public void setGetTTSConditionalResult(final String newGetTTSConditionalResult) {
		getTTSConditionalResult = newGetTTSConditionalResult;
	}

	@Override
	public String toString() {
		// Unset, this prints GetTTSConditionalResponse [getTTSConditionalResult=null].
		StringBuilder sb = new StringBuilder("GetTTSConditionalResponse [");
		sb.append("getTTSConditionalResult=").append(this.getTTSConditionalResult);
		return sb.append(']').toString();
	}
}
