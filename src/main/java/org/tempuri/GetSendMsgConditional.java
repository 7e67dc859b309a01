/*
 * Carries three query values, an int SendState and the strings Start and End, as a ksoap2
 * SoapObject named GetSendMsgConditional. ksoap2 serializes it by index through getPropertyCount,
 * getPropertyInfo and getProperty, which share the order SendState, Start, End. fromSoapResponse
 * fills the same three fields from their named elements. Start and End are kept as plain strings
 * and are not parsed here.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetSendMsgConditional extends SoapObject implements Deserializable {

	/**
	 * Because this is a primitive, it defaults to 0 rather than null when never set.
	 */
	private int sendState;
	private String start;
	private String end;

	public GetSendMsgConditional() {
		super("http://tempuri.org/", "GetSendMsgConditional");
	}

	protected GetSendMsgConditional(final String ns, final String name) {
		super(ns, name);
	}

	@Override
	public void fromSoapResponse(final AttributeContainer newReturn) {
		this.fromSoapResponse(this, newReturn);
	}

	/**
	 * Reads SendState as an integer and the other two as strings, mirroring the types declared in
	 * getPropertyInfo.
	 */
	protected void fromSoapResponse(final GetSendMsgConditional newResult, final AttributeContainer newReturn) {
		newResult.setSendState(KSoap2Utils.getInteger(newReturn, "SendState"));
		newResult.setStart(KSoap2Utils.getString(newReturn, "Start"));
		newResult.setEnd(KSoap2Utils.getString(newReturn, "End"));
	}

	public int getPropertyCount() {
		return 3;
	}

	/**
	 * Index 0 returns sendState boxed as an Integer; indexes outside 0..2 return null.
	 */
	public Object getProperty(final int propertyIndex) {
		Object newResult = null;
		switch (propertyIndex) {
		case 0:
			newResult = sendState;
			break;
		case 1:
			newResult = start;
			break;
		case 2:
			newResult = end;
			break;
		default:
			break;
		}
		return newResult;
	}

	public void setProperty(final int propertyIndex, final Object value) {

	}

	/**
	 * Index 0 declares int.class, so SendState is described as an integer while the other two are
	 * described as strings.
	 */
	public void getPropertyInfo(final int propertyIndex, final Hashtable properties, final PropertyInfo info) {
		switch (propertyIndex) {
		case 0:
			info.name = "SendState";
			info.type = int.class;
			info.namespace = "http://tempuri.org/";
			break;
		case 1:
			info.name = "Start";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		case 2:
			info.name = "End";
			info.type = String.class;
			info.namespace = "http://tempuri.org/";
			break;
		default:
			break;
		}
	}

	public int getSendState() {
		return this.sendState;
	}

	public void setSendState(final int newSendState) {
		sendState = newSendState;
	}

	public String getStart() {
		return this.start;
	}

	public void setStart(final String newStart) {
		start = newStart;
	}

	public String getEnd() {
		return this.end;
	}

	public void setEnd(final String newEnd) {
		end = newEnd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("GetSendMsgConditional [");
		sb.append("sendState=").append(this.sendState);
		sb.append(", ");
		sb.append("start=").append(this.start);
		sb.append(", ");
		sb.append("end=").append(this.end);
		return sb.append(']').toString();
	}
}
