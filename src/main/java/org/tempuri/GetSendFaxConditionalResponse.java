/*
 * Carries the string GetSendFaxConditionalResult answering a GetSendFaxConditional request, as a
 * ksoap2 object with one property at index 0. fromSoapResponse copies the value in from an
 * AttributeContainer via the setter, and getProperty and getPropertyInfo describe it back as a
 * String under that name.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetSendFaxConditionalResponse extends SoapObject implements Deserializable
{
    private String getSendFaxConditionalResult;
    
    public GetSendFaxConditionalResponse()
    {
        super("http://tempuri.org/", "GetSendFaxConditionalResponse");
    }
    
    /**
     * Lets a subclass bind this single field to another namespace and element name.
     */
    protected GetSendFaxConditionalResponse(final String namespace, final String name)
    {
        super(namespace, name);
    }
    
    @Override
    public void fromSoapResponse(final AttributeContainer ac)
    {
        this.fromSoapResponse(this, ac);
    }
    
    /**
     * Fills obj, not this, so a subclass can reuse it; the key must equal the name in
     * getPropertyInfo so reading and writing agree.
     */
    protected void fromSoapResponse(final GetSendFaxConditionalResponse obj, final AttributeContainer ac)
    {
        obj.setGetSendFaxConditionalResult(KSoap2Utils.getString(ac, "GetSendFaxConditionalResult"));
    }
    
    @Override
    public int getPropertyCount()
    {
        return 1;
    }
    
    @Override
    public Object getProperty(final int index)
    {
        switch (index)
        {
            case 0:
                return this.getSendFaxConditionalResult;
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
        // Leaves info untouched for any index other than 0, in step with getPropertyCount
        // returning 1.
        switch (index)
        {
            case 0:
                info.name = "GetSendFaxConditionalResult";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            default:
                break;
        }
    }
    
    public String getGetSendFaxConditionalResult()
    {
        return this.getSendFaxConditionalResult;
    }
    
    public void setGetSendFaxConditionalResult(final String value)
    {
        this.getSendFaxConditionalResult = value;
    }
    
    @Override
    public String toString()
    {
        // With result "z" this yields GetSendFaxConditionalResponse
        // [getSendFaxConditionalResult=z].
        final StringBuilder sb = new StringBuilder();
        sb.append("GetSendFaxConditionalResponse").append(" [");
        sb.append("getSendFaxConditionalResult").append('=').append(this.getSendFaxConditionalResult);
        sb.append(']');
        return sb.toString();
    }
}
