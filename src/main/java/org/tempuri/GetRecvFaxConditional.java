/*
 * Holds the three request values Start, End and State for the GetRecvFaxConditional element and
 * exposes them to ksoap2 by index. Indices 0, 1 and 2 map to start, end and state in both
 * getProperty and getPropertyInfo, and getPropertyCount returns 3 so the serializer visits exactly
 * those. fromSoapResponse fills the same fields from an AttributeContainer through the setters.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetRecvFaxConditional extends SoapObject implements Deserializable
{
    private String start;
    private String end;
    /**
     * Primitive, so it reads 0 until set; getProperty boxes it to an Integer at index 2.
     */
    private int state;
    
    /**
     * Uses the service namespace and the element name GetRecvFaxConditional; the protected
     * constructor lets a subclass pass another namespace and name.
     */
    public GetRecvFaxConditional()
    {
        super("http://tempuri.org/", "GetRecvFaxConditional");
    }
    
    protected GetRecvFaxConditional(final String namespace, final String name)
    {
        super(namespace, name);
    }
    
    @Override
    public void fromSoapResponse(final AttributeContainer ac)
    {
        this.fromSoapResponse(this, ac);
    }
    
    /**
     * Writes into obj rather than this, so a subclass can reuse the mapping; the keys Start, End
     * and State must match the names given in getPropertyInfo.
     */
    protected void fromSoapResponse(final GetRecvFaxConditional obj, final AttributeContainer ac)
    {
        obj.setStart(KSoap2Utils.getString(ac, "Start"));
        obj.setEnd(KSoap2Utils.getString(ac, "End"));
        obj.setState(KSoap2Utils.getInteger(ac, "State"));
    }
    
    @Override
    public int getPropertyCount()
    {
        // Must equal the number of cases below; a larger count would yield a null value and an
        // unfilled PropertyInfo for the extra index.
        return 3;
    }
    
    @Override
    public Object getProperty(final int index)
    {
        switch (index)
        {
            case 0:
                return this.start;
            case 1:
                return this.end;
            case 2:
                return this.state;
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
                info.name = "Start";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            case 1:
                info.name = "End";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            case 2:
                info.name = "State";
                // Integer.TYPE is int.class, matching the primitive field rather than a nullable
                // Integer.
                info.type = Integer.TYPE;
                info.namespace = "http://tempuri.org/";
                break;
            default:
                break;
        }
    }
    
    public String getStart()
    {
        return this.start;
    }
    
    public void setStart(final String value)
    {
        this.start = value;
    }
    
    public String getEnd()
    {
        return this.end;
    }
    
    public void setEnd(final String value)
    {
        this.end = value;
    }
    
    public int getState()
    {
        return this.state;
    }
    
    public void setState(final int value)
    {
        this.state = value;
    }
    
    @Override
    public String toString()
    {
        // With start "a", end "b" and state 2 this gives GetRecvFaxConditional [start=a, end=b,
        // state=2]; a null string prints as null.
        final StringBuilder sb = new StringBuilder();
        sb.append("GetRecvFaxConditional").append(" [");
        sb.append("start").append('=').append(this.start);
        sb.append(", ");
        sb.append("end").append('=').append(this.end);
        sb.append(", ");
        sb.append("state").append('=').append(this.state);
        sb.append(']');
        return sb.toString();
    }
}
