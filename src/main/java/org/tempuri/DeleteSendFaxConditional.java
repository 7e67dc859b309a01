package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

/**
 * soapObject class for schema complexType 'DeleteSendFaxConditional'.
 */
public class DeleteSendFaxConditional
    extends SoapObject
    implements Deserializable
{
    // Class members

    private String start;
    private String end;
    /**
     * A primitive, so it is 0 until set and always has a value to send; it can never be absent
     * like the two strings.
     */
    private int sendState;

    // Constructors

    /**
     * Default contructor.
     */
    public DeleteSendFaxConditional() {
        // The namespace and type name must match the service schema, since the request element is
        // written under this pair.
        super("http://tempuri.org/", "DeleteSendFaxConditional");
    }

    /**
     * Constructor for derived classes and to support instance-of.
     *
     * @param namespace the namespace of the wrapper
     * @param name the name of the wrapper
     */
    protected DeleteSendFaxConditional(final String namespace, final String name) {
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
    protected void fromSoapResponse(final DeleteSendFaxConditional returnObject, final AttributeContainer object) {
        // Element names here must match those in getPropertyInfo exactly, case included.
        returnObject.setStart(KSoap2Utils.getString(object, "Start"));
        returnObject.setEnd(KSoap2Utils.getString(object, "End"));
        returnObject.setSendState(KSoap2Utils.getInteger(object, "SendState"));
    }

    @Override()
    public Object getProperty(final int index) {
        Object result = null;
        // The index order Start, End, SendState sets the order of the child elements.
        // DeleteSendMsgConditional uses SendState first, so the two switches must not be copied
        // across. Index 2 boxes sendState to an Integer, and any index above 2 yields null.
        switch (index) {
            case 0 :
                result = start;
                break;
            case 1 :
                result = end;
                break;
            case 2 :
                result = sendState;
                break;
            default :
                break;
        }
        return result;
    }

    @Override()
    public int getPropertyCount() {
        // Must equal the number of cases, 3, in getProperty and getPropertyInfo.
        return 3;
    }

    @Override()
    @SuppressWarnings("all")
    public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info) {
        switch (index) {
            case 0 :
                info.name = "Start";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            case 1 :
                info.name = "End";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            case 2 :
                info.name = "SendState";
                // int.class must agree with the primitive field returned for index 2.
                info.type = int.class;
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
     * Gets the value of the start property.
     *
     * @return the property value.
     */
    public String getStart() {
        return start;
    }

    public void setStart(final String value) {
        start = value;
    }

    /**
     * Gets the value of the end property.
     *
     * @return the property value.
     */
    public String getEnd() {
        return end;
    }

    public void setEnd(final String value) {
        end = value;
    }

    /**
     * Gets the value of the sendState property.
     *
     * @return the property value.
     */
    public int getSendState() {
        return sendState;
    }

    public void setSendState(final int value) {
        sendState = value;
    }

    @Override()
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("DeleteSendFaxConditional [");
        buf.append("start=").append(start);
        buf.append(", ");
        buf.append("end=").append(end);
        buf.append(", ");
        buf.append("sendState=").append(sendState);
        buf.append("]");
        return buf.toString();
    }
}
