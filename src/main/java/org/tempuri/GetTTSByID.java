/*
 * Wraps one string, ID, as a ksoap2 SoapObject named GetTTSByID, with the same layout as
 * GetSendMsgByID. For serialization, property 0 is ID, and fromSoapResponse fills the field from
 * the element named ID.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetTTSByID extends SoapObject implements Deserializable {

	private String iD;

	public GetTTSByID() {
		super("http://tempuri.org/", "GetTTSByID");
	}

	protected GetTTSByID(final String ns, final String name) {
		super(ns, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer newReturn) {
		this.fromSoapResponse(this, newReturn);
	}

	/**
	 * Targets the given object, not this, so a subclass can share the mapping.
	 */
	protected void fromSoapResponse(final GetTTSByID newResult, final AttributeContainer newReturn) {
		newResult.setID(KSoap2Utils.getString(newReturn, "ID"));
	}

	public int getPropertyCount() {
		return 1;
	}

	/**
	 * Only index 0 maps to a field; other indexes return null.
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
	 * Indexes other than 0 leave the info object untouched.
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
		// Prints GetTTSByID [iD=null] until an ID is set.
		StringBuilder sb = new StringBuilder("GetTTSByID [");
		sb.append("iD=").append(this.iD);
		return sb.append(']').toString();
	}
}
