/*
 * Holds the string result of a SetFaxRead reply. fromSoapResponse copies the SetFaxReadResult
 * element of the received container into the field. getPropertyCount, getProperty and
 * getPropertyInfo present that field to ksoap2 as a single String property at index 0 in the
 * tempuri.org namespace.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class SetFaxReadResponse extends SoapObject implements Deserializable {
	private String setFaxReadResult;

	public SetFaxReadResponse() {
		super("http://tempuri.org/", "SetFaxReadResponse");
	}

	protected SetFaxReadResponse(final String namespace, final String name) {
		super(namespace, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer resp) {
		fromSoapResponse(this, resp);
	}

	@SuppressWarnings("unchecked")
	protected void fromSoapResponse(final SetFaxReadResponse obj, final AttributeContainer resp) {
		obj.setSetFaxReadResult(KSoap2Utils.getString(resp, "SetFaxReadResult"));
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
		case 0:
			return setFaxReadResult;
		default:
			return null;
		}
	}

	@Override
	public void getPropertyInfo(final int index, @SuppressWarnings("rawtypes") final Hashtable properties, final PropertyInfo info) {
		switch (index) {
		case 0:
			// This name matches the element read in fromSoapResponse, so reading and writing use
			// the same tag.
			info.name = "SetFaxReadResult";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(final int index, final Object value) {}

	public String getSetFaxReadResult() {
		return setFaxReadResult;
	}

	public void setSetFaxReadResult(final String newValue) {
		this.setFaxReadResult = newValue;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Prints as SetFaxReadResponse [setFaxReadResult=value], with a null field shown as null.
		sb.append("SetFaxReadResponse [");

		sb.append("setFaxReadResult=").append(setFaxReadResult);
		sb.append(']');
		return sb.toString();
	}
}
