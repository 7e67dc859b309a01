/*
 * Reply of the GetRecvFaxByID operation. FaxWService.getRecvFaxByID creates an empty instance and
 * passes it, with the reply body, to KSoap2Utils.getObject, then reads back one string,
 * GetRecvFaxByIDResult. fromSoapResponse copies that element into the field, and the three
 * property methods expose it at index 0, so the object can also be serialized.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetRecvFaxByIDResponse extends SoapObject
	implements Deserializable
{

	/**
	 * Null until fromSoapResponse or the setter assigns it.
	 */
	private String getRecvFaxByIDResult;

	public GetRecvFaxByIDResponse()
	{
		super("http://tempuri.org/", "GetRecvFaxByIDResponse");
	}

	protected GetRecvFaxByIDResponse(String namespace, String name)
	{
		super(namespace, name);
	}

	public void fromSoapResponse(AttributeContainer container)
	{
		fromSoapResponse(this, container);
	}

	/**
	 * Takes the target explicitly, so a subclass made with the protected constructor can be filled
	 * through the public overload.
	 */
	protected void fromSoapResponse(GetRecvFaxByIDResponse instance, AttributeContainer container)
	{
		instance.setGetRecvFaxByIDResult(KSoap2Utils.getString(container, "GetRecvFaxByIDResult"));
	}

	public int getPropertyCount()
	{
		return 1;
	}

	public Object getProperty(int propIndex)
	{
		Object ret = null;
		switch (propIndex)
		{
			case 0 :
				ret = getRecvFaxByIDResult;
				break;
			default :
				break;
		}
		return ret;
	}

	/**
	 * For any index other than 0, propInfo is left as the caller passed it.
	 */
	public void getPropertyInfo(int propIndex, java.util.Hashtable properties, PropertyInfo propInfo)
	{
		switch (propIndex)
		{
			case 0 :
				propInfo.name = "GetRecvFaxByIDResult";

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

	public String getGetRecvFaxByIDResult()
	{
		return getRecvFaxByIDResult;
	}

	public void setGetRecvFaxByIDResult(String value)
	{
		getRecvFaxByIDResult = value;
	}

	public String toString()
	{
		StringBuilder ret = new StringBuilder("GetRecvFaxByIDResponse [");
		ret.append("getRecvFaxByIDResult=").append(getRecvFaxByIDResult);
		return ret.append(']').toString();
	}
}
