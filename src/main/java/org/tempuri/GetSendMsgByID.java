/*
 * Wraps one string, ID, as a ksoap2 SoapObject named GetSendMsgByID. ksoap2 reads it through the
 * index methods, where property 0 is ID, and fromSoapResponse fills the field back from the
 * element named ID.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetSendMsgByID extends SoapObject implements Deserializable {

	private String iD;

	public GetSendMsgByID() {
		super("http://tempuri.org/", "GetSendMsgByID");
	}

	protected GetSendMsgByID(final String ns, final String name) {
		super(ns, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer newReturn) {
		this.fromSoapResponse(this, newReturn);
	}

	/**
	 * Writes into the given object, not this, so subclasses can share the mapping.
	 */
	protected void fromSoapResponse(final GetSendMsgByID newResult, final AttributeContainer newReturn) {
		newResult.setID(KSoap2Utils.getString(newReturn, "ID"));
	}

	public int getPropertyCount() {
		return 1;
	}

	/**
	 * Index 0 is the only property; every other index returns null.
	 */
	public Object getProperty(final int propertyIndex) {
		Object newResult = null;
		switch (propertyIndex) {
		case 0:
			newResult = iD;
			break;
		default:
			break;
		}
		return newResult;
	}

	public void setProperty(final int propertyIndex, final Object value) {

	}

	/**
	 * For an index other than 0, the info object keeps whatever values it already had.
	 */
	public void getPropertyInfo(final int propertyIndex, final Hashtable properties, final PropertyInfo info) {
		switch (propertyIndex) {
		case 0:
			info.name = "ID";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	public String getID() {
		return this.iD;
	}

	public void setID(final String newID) {
		iD = newID;
	}

	@Override
	public String toString() {
		// With no ID set, this prints GetSendMsgByID [iD=null].
		StringBuilder sb = new StringBuilder("GetSendMsgByID [");
		sb.append("iD=").append(this.iD);
		return sb.append(']').toString();
	}
}
