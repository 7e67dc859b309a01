/*
 * Models the DeleteRecvFaxConditional request as a ksoap2 SoapObject with three values, Start, End
 * and SendState, read by index. Indices 0, 1 and 2 in getProperty line up with the same indices in
 * getPropertyInfo, which names each element, gives its Java type and sets the tempuri namespace.
 * fromSoapResponse fills all three fields from a container through their setters, while
 * setProperty ignores writes.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteRecvFaxConditional extends SoapObject implements Deserializable {
    /**
     * Start and End are plain strings, and this class checks neither their format nor their order.
     */
    private String start;
    private String end;
    /**
     * Stays 0 until it is set, because it is a primitive int.
     */
    private int sendState;

    public DeleteRecvFaxConditional() {
        super("http://tempuri.org/", "DeleteRecvFaxConditional");
        
    }

    protected DeleteRecvFaxConditional(final String namespaceUri, final String name) {

        super(namespaceUri, name);
    }

    @Override
    public void fromSoapResponse(final AttributeContainer response) {
        fromSoapResponse(this, response);
    }

    /**
     * Reads the three entries by element name, in the same order as the property indices, and
     * applies them to the given object.
     */
    protected void fromSoapResponse(final DeleteRecvFaxConditional object, final AttributeContainer response) {
        object.setStart(KSoap2Utils.getString(response, "Start"));
        object.setEnd(KSoap2Utils.getString(response, "End"));
        object.setSendState(KSoap2Utils.getInteger(response, "SendState"));
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
        case 0:
            return this.start;
        case 1:
            return this.end;
        case 2:
            // Autoboxed to Integer because getProperty returns Object, while getPropertyInfo
            // reports int.class for this index.
            return this.sendState;
        default:
            return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getPropertyInfo(final int index, final Hashtable hashtable, final PropertyInfo info) {
        // An index outside 0 to 2 leaves info untouched, so it keeps whatever it held before.
        switch (index) {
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
            info.type = int.class;
            info.namespace = "http://tempuri.org/";
            break;
        default:
            break;
        }
    }

    @Override
    public void setProperty(final int index, final Object property) {
        // noop
    }
    public String getStart() {
        return start;
    }


    public void setStart(final String start) {
        this.start = start;
    }


    public String getEnd() {
        return end;
    }


    public void setEnd(final String end) {
        this.end = end;
    }


    public int getSendState() {
        return sendState;
    }


    public void setSendState(final int sendState) {
        this.sendState = sendState;
    }


    /**
     * For start "a", end "b" and sendState 1 this yields DeleteRecvFaxConditional [start=a, end=b,
     * sendState=1].
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeleteRecvFaxConditional [");
        sb.append("start=");
        sb.append(this.start);
        sb.append(", ");
        sb.append("end=");
        sb.append(this.end);
        sb.append(", ");
        sb.append("sendState=");
        sb.append(this.sendState);
        sb.append(']');
        return sb.toString();
    }


}
