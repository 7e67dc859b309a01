/*
 * Response body of the DeleteTTSConditional SOAP operation, holding one string,
 * DeleteTTSConditionalResult. fromSoapResponse copies that element from a parsed container into
 * the field. getPropertyCount, getProperty and getPropertyInfo describe the same single field at
 * index 0 for ksoap2 serialization, so a change to one of them must be matched in the others.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteTTSConditionalResponse extends SoapObject
	implements Deserializable
{

	/**
	 * Stays null until fromSoapResponse or the setter assigns it.
	 */
	private String deleteTTSConditionalResult;

	public DeleteTTSConditionalResponse()
	{
		super("http://tempuri.org/", "DeleteTTSConditionalResponse");
	}

	protected DeleteTTSConditionalResponse(String namespace, String name)
	{
		super(namespace, name);
	}

	public void fromSoapResponse(AttributeContainer container)
	{
		fromSoapResponse(this, container);
	}

	/**
	 * A protected overload that takes the target explicitly, so a subclass can fill itself through
	 * the public one-argument form.
	 */
	protected void fromSoapResponse(DeleteTTSConditionalResponse instance, AttributeContainer container)
	{
		instance.setDeleteTTSConditionalResult(KSoap2Utils.getString(container, "DeleteTTSConditionalResult"));
	}

	public int getPropertyCount()
	{
		return 1;
	}

	/**
	 * Only index 0 maps to the field; any other index returns null.
	 */
	public Object getProperty(int propIndex)
	{
		Object ret = null;
		switch (propIndex)
		{
			case 0 :
				ret = deleteTTSConditionalResult;
				break;
			default :
				break;
		}
		return ret;
	}

	/**
	 * For any index other than 0, propInfo keeps whatever the caller put in it.
	 */
	public void getPropertyInfo(int propIndex, java.util.Hashtable properties, PropertyInfo propInfo)
	{
		switch (propIndex)
		{
			case 0 :
				propInfo.name = "DeleteTTSConditionalResult";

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

	public String getDeleteTTSConditionalResult()
	{
		return deleteTTSConditionalResult;
	}

	public void setDeleteTTSConditionalResult(String value)
	{
		deleteTTSConditionalResult = value;
	}

	public String toString()
	{
		StringBuilder ret = new StringBuilder("DeleteTTSConditionalResponse [");
		ret.append("deleteTTSConditionalResult=").append(deleteTTSConditionalResult);
		return ret.append(']').toString();
	}
}
