/*
 * Holds the Start and End strings of a GetRecvMsgByTime request and exposes them to ksoap2 at
 * indices 0 and 1. getProperty and getPropertyInfo list the fields in the same order, and
 * getPropertyCount returns 2 so no other index is visited. fromSoapResponse reads both keys from
 * an AttributeContainer through the setters.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetRecvMsgByTime extends SoapObject implements Deserializable
{
    /**
     * Both strings stay null until set, and getProperty then returns null for that index.
     */
    private String start;
    private String end;
    
    public GetRecvMsgByTime()
    {
        super("http://tempuri.org/", "GetRecvMsgByTime");
    }
    
    /**
     * Lets a subclass reuse the two-field mapping under another namespace and element name.
     */
    protected GetRecvMsgByTime(final String namespace, final String name)
    {
        super(namespace, name);
    }
    
    @Override
    public void fromSoapResponse(final AttributeContainer ac)
    {
        this.fromSoapResponse(this, ac);
    }
    
    /**
     * Start is set before End; the keys match the names getPropertyInfo reports, so the names read
     * and written stay the same.
     */
    protected void fromSoapResponse(final GetRecvMsgByTime obj, final AttributeContainer ac)
    {
        obj.setStart(KSoap2Utils.getString(ac, "Start"));
        obj.setEnd(KSoap2Utils.getString(ac, "End"));
    }
    
    @Override
    public int getPropertyCount()
    {
        return 2;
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
    
    @Override
    public String toString()
    {
        // For start "s" and end "e" this yields GetRecvMsgByTime [start=s, end=e].
        final StringBuilder sb = new StringBuilder();
        sb.append("GetRecvMsgByTime").append(" [");
        sb.append("start").append('=').append(this.start);
        sb.append(", ");
        sb.append("end").append('=').append(this.end);
        sb.append(']');
        return sb.toString();
    }
}
