package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetRecvFaxByID extends SoapObject
	implements Deserializable
{

	/**
	 * Null until set, in which case getProperty hands the serializer null.
	 */
	private String faxID;

	public GetRecvFaxByID()
	{
		super("http://tempuri.org/", "GetRecvFaxByID");
	}

	protected GetRecvFaxByID(String namespace, String name)
	{
		super(namespace, name);
	}

	public void fromSoapResponse(AttributeContainer container)
	{
		fromSoapResponse(this, container);
	}

	protected void fromSoapResponse(GetRecvFaxByID instance, AttributeContainer container)
	{
		instance.setFaxID(KSoap2Utils.getString(container, "FaxID"));
	}

	public int getPropertyCount()
	{
		return 1;
	}

	/**
	 * Index 0 is the only mapped index; every other index returns null.
	 */
	public Object getProperty(int propIndex)
	{
		Object ret = null;
		switch (propIndex)
		{
			case 0 :
				ret = faxID;
				break;
			default :
				break;
		}
		return ret;
	}

	public void getPropertyInfo(int propIndex, java.util.Hashtable properties, PropertyInfo propInfo)
	{
		switch (propIndex)
		{
			case 0 :
				propInfo.name = "FaxID";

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

	public String getFaxID()
	{
		return faxID;
	}

	public void setFaxID(String value)
	{
		faxID = value;
	}

	public String toString()
	{
		StringBuilder ret = new StringBuilder("GetRecvFaxByID [");
		ret.append("faxID=").append(faxID);
		return ret.append(']').toString();
	}
}
