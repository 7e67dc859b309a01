/*
 * Represents a DeleteRecvMsgByTime request as a ksoap2 SoapObject with two string properties,
 * Start at index 0 and End at index 1. getProperty and getPropertyInfo must keep the same index
 * order so each value goes out under its own element name in the tempuri namespace.
 * fromSoapResponse sets both fields from a container, and setProperty ignores writes, so the
 * setters are the only other way in.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteRecvMsgByTime extends SoapObject implements Deserializable {
    /**
     * Start and End are passed as strings, with no parsing or range check in this class.
     */
    private String start;
    private String end;

    public DeleteRecvMsgByTime() {
        super("http://tempuri.org/", "DeleteRecvMsgByTime");
        
    }

    protected DeleteRecvMsgByTime(final String namespaceUri, final String name) {

        super(namespaceUri, name);
    }

    @Override
    public void fromSoapResponse(final AttributeContainer response) {
        fromSoapResponse(this, response);
    }

    /**
     * Reads Start and then End from the container; a missing entry yields whatever
     * KSoap2Utils.getString returns for it.
     */
    protected void fromSoapResponse(final DeleteRecvMsgByTime object, final AttributeContainer response) {
        object.setStart(KSoap2Utils.getString(response, "Start"));
        object.setEnd(KSoap2Utils.getString(response, "End"));
    }

    @Override
    public Object getProperty(final int index) {
        // Index 0 is start and index 1 is end, matching getPropertyInfo; any other index gives
        // null.
        switch (index) {
        case 0:
            return this.start;
        case 1:
            return this.end;
        default:
            return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getPropertyInfo(final int index, final Hashtable hashtable, final PropertyInfo info) {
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


    /**
     * For start "a" and end "b" this yields DeleteRecvMsgByTime [start=a, end=b].
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeleteRecvMsgByTime [");
        sb.append("start=");
        sb.append(this.start);
        sb.append(", ");
        sb.append("end=");
        sb.append(this.end);
        sb.append(']');
        return sb.toString();
    }


}
