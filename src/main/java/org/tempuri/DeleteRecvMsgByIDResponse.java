/*
 * Wraps the DeleteRecvMsgByIDResult string returned by the delete-by-ID message call in a
 * one-property ksoap2 SoapObject. fromSoapResponse copies that named entry from the container into
 * the field through its setter. getProperty, getPropertyCount and getPropertyInfo report the same
 * value at index 0 as a String in the tempuri namespace.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteRecvMsgByIDResponse extends SoapObject implements Deserializable {
    private String deleteRecvMsgByIDResult;

    public DeleteRecvMsgByIDResponse() {
        super("http://tempuri.org/", "DeleteRecvMsgByIDResponse");
        
    }

    protected DeleteRecvMsgByIDResponse(final String namespaceUri, final String name) {

        super(namespaceUri, name);
    }

    @Override
    public void fromSoapResponse(final AttributeContainer response) {
        fromSoapResponse(this, response);
    }

    /**
     * The target object is a parameter, so this mapping can fill any instance of this class,
     * including one made with the protected constructor.
     */
    protected void fromSoapResponse(final DeleteRecvMsgByIDResponse object, final AttributeContainer response) {
        object.setDeleteRecvMsgByIDResult(KSoap2Utils.getString(response, "DeleteRecvMsgByIDResult"));
    }

    @Override
    public Object getProperty(final int index) {
        // Index 0 is the only mapped property; every other index returns null.
        switch (index) {
        case 0:
            return this.deleteRecvMsgByIDResult;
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
            info.name = "DeleteRecvMsgByIDResult";
            info.type = String.class;
            info.namespace = "http://tempuri.org/";
            break;
        default:
            break;
        }
    }

    /**
     * Indexed writes are ignored, so a result can be set only through setDeleteRecvMsgByIDResult
     * or fromSoapResponse.
     */
    @Override
    public void setProperty(final int index, final Object property) {
        // noop
    }
    public String getDeleteRecvMsgByIDResult() {
        return deleteRecvMsgByIDResult;
    }


    public void setDeleteRecvMsgByIDResult(final String deleteRecvMsgByIDResult) {
        this.deleteRecvMsgByIDResult = deleteRecvMsgByIDResult;
    }


    /**
     * An unset result prints as deleteRecvMsgByIDResult=null inside the brackets.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeleteRecvMsgByIDResponse [");
        sb.append("deleteRecvMsgByIDResult=");
        sb.append(this.deleteRecvMsgByIDResult);
        sb.append(']');
        return sb.toString();
    }


}
