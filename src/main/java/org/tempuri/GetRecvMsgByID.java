/*
 * Wraps one string, ID, as the GetRecvMsgByID element for ksoap2, exposed at property index 0
 * under the name ID. fromSoapResponse reads the ID key from an AttributeContainer into the field
 * through setID.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class GetRecvMsgByID extends SoapObject implements Deserializable
{
    /**
     * Read by getProperty at index 0 and by getID; null until set.
     */
    private String iD;
    
    public GetRecvMsgByID()
    {
        super("http://tempuri.org/", "GetRecvMsgByID");
    }
    
    protected GetRecvMsgByID(final String namespace, final String name)
    {
        super(namespace, name);
    }
    
    @Override
    public void fromSoapResponse(final AttributeContainer ac)
    {
        this.fromSoapResponse(this, ac);
    }
    
    /**
     * Takes the target object explicitly so a subclass can reuse the mapping; the key ID is the
     * same name getPropertyInfo reports.
     */
    protected void fromSoapResponse(final GetRecvMsgByID obj, final AttributeContainer ac)
    {
        obj.setID(KSoap2Utils.getString(ac, "ID"));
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
                return this.iD;
            default:
                return null;
        }
    }
    
    @Override
    public void setProperty(final int index, final Object value)
    {
    }
    
    /**
     * Leaves info untouched for any index but 0, matching the count of 1.
     */
    @Override
    public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info)
    {
        switch (index)
        {
            case 0:
                info.name = "ID";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            default:
                break;
        }
    }
    
    public String getID()
    {
        return this.iD;
    }
    
    public void setID(final String value)
    {
        this.iD = value;
    }
    
    @Override
    public String toString()
    {
        // For ID "7" this yields GetRecvMsgByID [iD=7]; the label uses the field name iD, not the
        // wire name ID.
        final StringBuilder sb = new StringBuilder();
        sb.append("GetRecvMsgByID").append(" [");
        sb.append("iD").append('=').append(this.iD);
        sb.append(']');
        return sb.toString();
    }
}
