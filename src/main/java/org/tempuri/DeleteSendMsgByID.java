package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

/**
 * soapObject class for schema complexType 'DeleteSendMsgByID'.
 */
public class DeleteSendMsgByID
    extends SoapObject
    implements Deserializable
{
    // Class members

    private String iD;

    // Constructors

    /**
     * Default contructor.
     */
    public DeleteSendMsgByID() {
        // The namespace and type name must match the service schema, since the request element is
        // written under this pair.
        super("http://tempuri.org/", "DeleteSendMsgByID");
    }

    /**
     * Constructor for derived classes and to support instance-of.
     *
     * @param namespace the namespace of the wrapper
     * @param name the name of the wrapper
     */
    protected DeleteSendMsgByID(final String namespace, final String name) {
        super(namespace, name);
    }

    // Methods

    @Override()
    public void fromSoapResponse(final AttributeContainer object) {
        // Delegates to the protected overload so a subclass can reuse the same field mapping on
        // its own instance.
        fromSoapResponse(this, object);
    }

    /**
     * Handles the parsing of the SoapResponse object.
     *
     * @param returnObject the return object.
     * @param object the parsed soap object.
     */
    protected void fromSoapResponse(final DeleteSendMsgByID returnObject, final AttributeContainer object) {
        // "ID" must match the name in getPropertyInfo exactly, case included. The field keeps the
        // name iD as it stands.
        returnObject.setID(KSoap2Utils.getString(object, "ID"));
    }

    @Override()
    public Object getProperty(final int index) {
        Object result = null;
        // Indexes must stay in step with getPropertyInfo and getPropertyCount. Any index other
        // than 0 yields null.
        switch (index) {
            case 0 :
                result = iD;
                break;
            default :
                break;
        }
        return result;
    }

    @Override()
    public int getPropertyCount() {
        // Must equal the number of cases in getProperty and getPropertyInfo.
        return 1;
    }

    @Override()
    @SuppressWarnings("all")
    public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info) {
        switch (index) {
            case 0 :
                info.name = "ID";
                info.type = String.class;
                // Kept equal to the constructor's namespace so the child element is qualified like
                // its parent.
                info.namespace = "http://tempuri.org/";
                break;
            default :
                break;
        }
    }

    @Override()
    public void setProperty(final int index, final Object value) {
    }

    /**
     * Gets the value of the iD property.
     *
     * @return the property value.
     */
    public String getID() {
        return iD;
    }

    public void setID(final String value) {
        iD = value;
    }

    @Override()
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("DeleteSendMsgByID [");
        buf.append("iD=").append(iD);
        buf.append("]");
        return buf.toString();
    }
}
