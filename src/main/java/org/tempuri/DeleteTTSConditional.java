package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteTTSConditional extends SoapObject
	implements Deserializable
{

	/**
	 * A primitive, so it is 0 until set; getProperty boxes it to an Integer.
	 */
	private int sendState;
	private String start;
	private String end;

	public DeleteTTSConditional()
	{
		super("http://tempuri.org/", "DeleteTTSConditional");
	}

	protected DeleteTTSConditional(String namespace, String name)
	{
		super(namespace, name);
	}

	public void fromSoapResponse(AttributeContainer container)
	{
		fromSoapResponse(this, container);
	}

	/**
	 * Takes the target as a parameter, so a subclass built with the protected constructor can
	 * reuse this mapping on itself.
	 */
	protected void fromSoapResponse(DeleteTTSConditional instance, AttributeContainer container)
	{
		instance.setSendState(KSoap2Utils.getInteger(container, "SendState"));
		instance.setStart(KSoap2Utils.getString(container, "Start"));
		instance.setEnd(KSoap2Utils.getString(container, "End"));
	}

	public int getPropertyCount()
	{
		return 3;
	}

	/**
	 * Any index outside 0 to 2 falls through to default and yields null.
	 */
	public Object getProperty(int propIndex)
	{
		Object ret = null;
		switch (propIndex)
		{
			case 0 :
				ret = sendState;
				break;
			case 1 :
				ret = start;
				break;
			case 2 :
				ret = end;
				break;
			default :
				break;
		}
		return ret;
	}

	/**
	 * For an index outside 0 to 2, propInfo is left as passed; the properties table is never read.
	 */
	public void getPropertyInfo(int propIndex, java.util.Hashtable properties, PropertyInfo propInfo)
	{
		switch (propIndex)
		{
			case 0 :
				propInfo.name = "SendState";

				propInfo.type = int.class;
				propInfo.namespace = "http://tempuri.org/";
				break;
			case 1 :
				propInfo.name = "Start";

				propInfo.type = String.class;
				propInfo.namespace = "http://tempuri.org/";
				break;
			case 2 :
				propInfo.name = "End";

				propInfo.type = String.class;
				propInfo.namespace = "http://tempuri.org/";
				break;
			default :
				break;
		}
	}

	public void setProperty(int index, Object value)
	{
	}

	public int getSendState()
	{
		return sendState;
	}

	public void setSendState(int value)
	{
		sendState = value;
	}

	public String getStart()
	{
		return start;
	}

	public void setStart(String value)
	{
		start = value;
	}

	public String getEnd()
	{
		return end;
	}

	public void setEnd(String value)
	{
		end = value;
	}

	public String toString()
	{
		StringBuilder ret = new StringBuilder("DeleteTTSConditional [");
		ret.append("sendState=").append(sendState);
		ret.append(", ");
		ret.append("start=").append(start);
		ret.append(", ");
		ret.append("end=").append(end);
		return ret.append(']').toString();
	}
}
