/*
 * Holds the string GetRecvMsgByIDResult that answers a GetRecvMsgByID request, as a one-property
 * ksoap2 object. The value enters through fromSoapResponse or the setter and leaves through
 * getProperty at index 0, which getPropertyInfo describes as a String under the same name.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetRecvMsgByIDResponse extends SoapObject implements Deserializable
{
    private String getRecvMsgByIDResult;
    
    public GetRecvMsgByIDResponse()
    {
        super("http://tempuri.org/", "GetRecvMsgByIDResponse");
    }
    
    /**
     * Lets a subclass keep this field mapping under another namespace and element name.
     */
    protected GetRecvMsgByIDResponse(final String namespace, final String name)
    {
        super(namespace, name);
    }
    
    @Override
    public void fromSoapResponse(final AttributeContainer ac)
    {
        this.fromSoapResponse(this, ac);
    }
    
    /**
     * Writes into obj so that a subclass override can delegate here; the key GetRecvMsgByIDResult
     * must match the name in getPropertyInfo.
     */
    protected void fromSoapResponse(final GetRecvMsgByIDResponse obj, final AttributeContainer ac)
    {
        obj.setGetRecvMsgByIDResult(KSoap2Utils.getString(ac, "GetRecvMsgByIDResult"));
    }
    
    @Override
    public int getPropertyCount()
    {
        // Tells ksoap2 to visit only index 0; raising it without new cases below would expose a
        // null value with an empty PropertyInfo.
        return 1;
    }
    
    @Override
    public Object getProperty(final int index)
    {
        switch (index)
        {
            case 0:
                return this.getRecvMsgByIDResult;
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
                info.name = "GetRecvMsgByIDResult";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            default:
                break;
        }
    }
    
    public String getGetRecvMsgByIDResult()
    {
        return this.getRecvMsgByIDResult;
    }
    
    public void setGetRecvMsgByIDResult(final String value)
    {
        this.getRecvMsgByIDResult = value;
    }
    
    @Override
    public String toString()
    {
        // With result "r" this yields GetRecvMsgByIDResponse [getRecvMsgByIDResult=r].
        final StringBuilder sb = new StringBuilder();
        sb.append("GetRecvMsgByIDResponse").append(" [");
        sb.append("getRecvMsgByIDResult").append('=').append(this.getRecvMsgByIDResult);
        sb.append(']');
        return sb.toString();
    }
}
