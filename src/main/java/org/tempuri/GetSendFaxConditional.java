/*
 * Holds the Start, End and SendState values of a GetSendFaxConditional request and exposes them to
 * ksoap2 at indices 0, 1 and 2. getProperty and getPropertyInfo list the fields in that order, and
 * getPropertyCount returns 3 so only those indices are visited. fromSoapResponse fills the same
 * fields from an AttributeContainer through the setters.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetSendFaxConditional extends SoapObject implements Deserializable
{
    private String start;
    private String end;
    /**
     * Primitive, so it is 0 until set; at index 2 getProperty boxes it to an Integer.
     */
    private int sendState;
    
    public GetSendFaxConditional()
    {
        super("http://tempuri.org/", "GetSendFaxConditional");
    }
    
    /**
     * Lets a subclass reuse the three-field mapping under another namespace and element name.
     */
    protected GetSendFaxConditional(final String namespace, final String name)
    {
        super(namespace, name);
    }
    
    @Override
    public void fromSoapResponse(final AttributeContainer ac)
    {
        this.fromSoapResponse(this, ac);
    }
    
    /**
     * Writes into obj so a subclass can delegate here; the keys, including SendState, match the
     * names getPropertyInfo reports.
     */
    protected void fromSoapResponse(final GetSendFaxConditional obj, final AttributeContainer ac)
    {
        obj.setStart(KSoap2Utils.getString(ac, "Start"));
        obj.setEnd(KSoap2Utils.getString(ac, "End"));
        obj.setSendState(KSoap2Utils.getInteger(ac, "SendState"));
    }
    
    @Override
    public int getPropertyCount()
    {
        // Must equal the number of cases in getProperty and getPropertyInfo; a higher count would
        // give a null value with an unfilled PropertyInfo.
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
                return this.sendState;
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
                info.name = "SendState";
                // Integer.TYPE is int.class, matching the primitive field.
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
    
    public int getSendState()
    {
        return this.sendState;
    }
    
    public void setSendState(final int value)
    {
        this.sendState = value;
    }
    
    @Override
    public String toString()
    {
        // For start "a", end "b" and sendState 1 this yields GetSendFaxConditional [start=a,
        // end=b, sendState=1]; a null string prints as null.
        final StringBuilder sb = new StringBuilder();
        sb.append("GetSendFaxConditional").append(" [");
        sb.append("start").append('=').append(this.start);
        sb.append(", ");
        sb.append("end").append('=').append(this.end);
        sb.append(", ");
        sb.append("sendState").append('=').append(this.sendState);
        sb.append(']');
        return sb.toString();
    }
}
