/*
 * Wraps the single string FaxID as the GetSendFaxByID element for ksoap2, at property index 0.
 * fromSoapResponse reads the FaxID key from an AttributeContainer into the field, and
 * getPropertyInfo reports it as a String under that same name.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetSendFaxByID extends SoapObject implements Deserializable
{
    /**
     * Returned by getProperty at index 0 and by getFaxID; null until set.
     */
    private String faxID;
    
    public GetSendFaxByID()
    {
        super("http://tempuri.org/", "GetSendFaxByID");
    }
    
    protected GetSendFaxByID(final String namespace, final String name)
    {
        super(namespace, name);
    }
    
    @Override
    public void fromSoapResponse(final AttributeContainer ac)
    {
        this.fromSoapResponse(this, ac);
    }
    
    /**
     * Takes the target explicitly so a subclass can reuse the mapping; the key FaxID is the name
     * getPropertyInfo gives.
     */
    protected void fromSoapResponse(final GetSendFaxByID obj, final AttributeContainer ac)
    {
        obj.setFaxID(KSoap2Utils.getString(ac, "FaxID"));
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
                return this.faxID;
            default:
                return null;
        }
    }
    
    @Override
    public void setProperty(final int index, final Object value)
    {
    }
    
    /**
     * Any index but 0 leaves info untouched, matching the count of 1.
     */
    @Override
    public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info)
    {
        switch (index)
        {
            case 0:
                info.name = "FaxID";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            default:
                break;
        }
    }
    
    public String getFaxID()
    {
        return this.faxID;
    }
    
    public void setFaxID(final String value)
    {
        this.faxID = value;
    }
    
    @Override
    public String toString()
    {
        // For FaxID "f1" this yields GetSendFaxByID [faxID=f1]; the label uses the field name.
        final StringBuilder sb = new StringBuilder();
        sb.append("GetSendFaxByID").append(" [");
        sb.append("faxID").append('=').append(this.faxID);
        sb.append(']');
        return sb.toString();
    }
}
