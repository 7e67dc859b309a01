/*
 * Carries the FaxID string of a SetFaxRead message as the only ksoap2 property of an element named
 * SetFaxRead in the tempuri.org namespace. fromSoapResponse fills that field from a container, and
 * getProperty and getPropertyInfo read it back at index 0.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class SetFaxRead extends SoapObject implements Deserializable {
	private String faxID;

	public SetFaxRead() {
		super("http://tempuri.org/", "SetFaxRead");
	}

	protected SetFaxRead(final String namespace, final String name) {
		super(namespace, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer resp) {
		fromSoapResponse(this, resp);
	}

	@SuppressWarnings("unchecked")
	protected void fromSoapResponse(final SetFaxRead obj, final AttributeContainer resp) {
		obj.setFaxID(KSoap2Utils.getString(resp, "FaxID"));
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(final int index) {
		// Index 0 is the fax ID; any other index gives null.
		switch (index) {
		case 0:
			return faxID;
		default:
			return null;
		}
	}

	@Override
	public void getPropertyInfo(final int index, @SuppressWarnings("rawtypes") final Hashtable properties, final PropertyInfo info) {
		// Any index other than 0 leaves info unchanged, so only FaxID is ever described.
		switch (index) {
		case 0:
			info.name = "FaxID";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(final int index, final Object value) {}

	public String getFaxID() {
		return faxID;
	}

	public void setFaxID(final String newValue) {
		this.faxID = newValue;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("SetFaxRead [");

		sb.append("faxID=").append(faxID);
		sb.append(']');
		return sb.toString();
	}
}
