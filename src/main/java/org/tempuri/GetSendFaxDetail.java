/*
 * Carries two string values, FaxID and RecvNumber, as a ksoap2 SoapObject named GetSendFaxDetail.
 * ksoap2 writes the object by index through getPropertyCount, getPropertyInfo and getProperty, so
 * those three methods must keep one order: 0 is FaxID and 1 is RecvNumber. fromSoapResponse goes
 * the other way and copies the two named elements into the fields through the setters.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetSendFaxDetail extends SoapObject implements Deserializable {

	private String faxID;
	private String recvNumber;

	public GetSendFaxDetail() {
		super("http://tempuri.org/", "GetSendFaxDetail");
	}

	protected GetSendFaxDetail(final String ns, final String name) {
		super(ns, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer newReturn) {
		this.fromSoapResponse(this, newReturn);
	}

	/**
	 * Fills the object passed in rather than this, so a subclass can reuse the mapping for itself.
	 */
	protected void fromSoapResponse(final GetSendFaxDetail newResult, final AttributeContainer newReturn) {
		newResult.setFaxID(KSoap2Utils.getString(newReturn, "FaxID"));
		newResult.setRecvNumber(KSoap2Utils.getString(newReturn, "RecvNumber"));
	}

	public int getPropertyCount() {
		return 2;
	}

	/**
	 * Indexes outside 0..1 return null. A new field needs a case here, a case in getPropertyInfo
	 * and a higher count.
	 */
	public Object getProperty(final int propertyIndex) {
		Object newResult = null;
		switch (propertyIndex) {
		case 0:
			newResult = faxID;
			break;
		case 1:
			newResult = recvNumber;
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
			info.name = "FaxID";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		case 1:
			info.name = "RecvNumber";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	public String getFaxID() {
		return this.faxID;
	}

	public void setFaxID(final String newFaxID) {
		faxID = newFaxID;
	}

	public String getRecvNumber() {
		return this.recvNumber;
	}

	public void setRecvNumber(final String newRecvNumber) {
		recvNumber = newRecvNumber;
	}

	@Override
	public String toString() {
		// A fresh object prints as GetSendFaxDetail [faxID=null, recvNumber=null].
		StringBuilder sb = new StringBuilder("GetSendFaxDetail [");
		sb.append("faxID=").append(this.faxID);
		sb.append(", ");
		sb.append("recvNumber=").append(this.recvNumber);
		return sb.append(']').toString();
	}
}
