/*
 * Carries the single string GetRecvFaxConditionalResult returned for a GetRecvFaxConditional call,
 * as a ksoap2 object with one property at index 0. fromSoapResponse copies that value in from an
 * AttributeContainer via the setter, and getProperty and getPropertyInfo describe it back under
 * the same name.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetRecvFaxConditionalResponse extends SoapObject implements Deserializable
{
    private String getRecvFaxConditionalResult;
    
    public GetRecvFaxConditionalResponse()
    {
        super("http://tempuri.org/", "GetRecvFaxConditionalResponse");
    }
    
    /**
     * Lets a subclass bind the same single field to another namespace and element name.
     */
    protected GetRecvFaxConditionalResponse(final String namespace, final String name)
    {
        super(namespace, name);
    }
    
    @Override
    public void fromSoapResponse(final AttributeContainer ac)
    {
        this.fromSoapResponse(this, ac);
    }
    
    /**
     * Fills obj, not this, so subclasses can reuse it; the key must match the name in
     * getPropertyInfo for reading and writing to agree.
     */
    protected void fromSoapResponse(final GetRecvFaxConditionalResponse obj, final AttributeContainer ac)
    {
        obj.setGetRecvFaxConditionalResult(KSoap2Utils.getString(ac, "GetRecvFaxConditionalResult"));
    }
    
    @Override
    public int getPropertyCount()
    {
        return 1;
    }
    
    @Override
    public Object getProperty(final int index)
    {
        // Any index other than 0 returns null, in step with getPropertyCount returning 1.
        switch (index)
        {
            case 0:
                return this.getRecvFaxConditionalResult;
            default:
                return null;
        }
    }
    
    @Override
    public void setProperty(final int index, final Object value)
    {
    }
    
    @Override
    public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info)
    {
        switch (index)
        {
            case 0:
                info.name = "GetRecvFaxConditionalResult";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            default:
                break;
        }
    }
    
    public String getGetRecvFaxConditionalResult()
    {
        return this.getRecvFaxConditionalResult;
    }
    
    public void setGetRecvFaxConditionalResult(final String value)
    {
        this.getRecvFaxConditionalResult = value;
    }
    
    @Override
    public String toString()
    {
        // With result "x" this yields GetRecvFaxConditionalResponse
        // [getRecvFaxConditionalResult=x].
        final StringBuilder sb = new StringBuilder();
        sb.append("GetRecvFaxConditionalResponse").append(" [");
        sb.append("getRecvFaxConditionalResult").append('=').append(this.getRecvFaxConditionalResult);
        sb.append(']');
        return sb.toString();
    }
}
