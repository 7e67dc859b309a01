/*
 * Holds the single string result of a conditional received-fax delete as a one-property ksoap2
 * SoapObject. fromSoapResponse copies the DeleteRecvFaxConditionalResult entry into the field. The
 * index methods expose it at index 0 with String type and the tempuri namespace, and setProperty
 * drops writes.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteRecvFaxConditionalResponse extends SoapObject implements Deserializable {
    private String deleteRecvFaxConditionalResult;

    /**
     * Uses the element name DeleteRecvFaxConditionalResponse in the tempuri namespace; the
     * protected constructor lets a subclass pass other values.
     */
    public DeleteRecvFaxConditionalResponse() {
        super("http://tempuri.org/", "DeleteRecvFaxConditionalResponse");
        
    }

    protected DeleteRecvFaxConditionalResponse(final String namespaceUri, final String name) {

        super(namespaceUri, name);
    }

    @Override
    public void fromSoapResponse(final AttributeContainer response) {
        fromSoapResponse(this, response);
    }

    /**
     * Writes into the passed object rather than into this, so the public overload simply hands
     * itself in.
     */
    protected void fromSoapResponse(final DeleteRecvFaxConditionalResponse object, final AttributeContainer response) {
        object.setDeleteRecvFaxConditionalResult(KSoap2Utils.getString(response, "DeleteRecvFaxConditionalResult"));
    }

    @Override
    public Object getProperty(final int index) {
        // Only index 0 maps to a value, consistent with getPropertyCount returning 1; any other
        // index gives null.
        switch (index) {
        case 0:
            return this.deleteRecvFaxConditionalResult;
        default:
            return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getPropertyInfo(final int index, final Hashtable hashtable, final PropertyInfo info) {
        switch (index) {
        case 0:
            info.name = "DeleteRecvFaxConditionalResult";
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
    public String getDeleteRecvFaxConditionalResult() {
        return deleteRecvFaxConditionalResult;
    }


    public void setDeleteRecvFaxConditionalResult(final String deleteRecvFaxConditionalResult) {
        this.deleteRecvFaxConditionalResult = deleteRecvFaxConditionalResult;
    }


    /**
     * An unset result shows as deleteRecvFaxConditionalResult=null.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeleteRecvFaxConditionalResponse [");
        sb.append("deleteRecvFaxConditionalResult=");
        sb.append(this.deleteRecvFaxConditionalResult);
        sb.append(']');
        return sb.toString();
    }


}
