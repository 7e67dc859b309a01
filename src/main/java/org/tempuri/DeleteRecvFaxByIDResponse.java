/*
 * Carries the DeleteRecvFaxByIDResult string returned by the delete-by-ID fax call, as a
 * one-property ksoap2 SoapObject. fromSoapResponse fills the field from the response container.
 * getProperty, getPropertyCount and getPropertyInfo expose that one value at index 0 under the
 * same element name and namespace. setProperty discards its input, so the field changes only
 * through the setter or fromSoapResponse.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteRecvFaxByIDResponse extends SoapObject implements Deserializable {
    private String deleteRecvFaxByIDResult;

    public DeleteRecvFaxByIDResponse() {
        super("http://tempuri.org/", "DeleteRecvFaxByIDResponse");
        
    }

    protected DeleteRecvFaxByIDResponse(final String namespaceUri, final String name) {

        super(namespaceUri, name);
    }

    @Override
    public void fromSoapResponse(final AttributeContainer response) {
        fromSoapResponse(this, response);
    }

    /**
     * Takes an explicit target so the same mapping can also fill an object built through the
     * protected constructor with another namespace or name.
     */
    protected void fromSoapResponse(final DeleteRecvFaxByIDResponse object, final AttributeContainer response) {
        object.setDeleteRecvFaxByIDResult(KSoap2Utils.getString(response, "DeleteRecvFaxByIDResult"));
    }

    @Override
    public Object getProperty(final int index) {
        // Any index other than 0 gives null, which matches a property count of 1.
        switch (index) {
        case 0:
            return this.deleteRecvFaxByIDResult;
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
            info.name = "DeleteRecvFaxByIDResult";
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
    public String getDeleteRecvFaxByIDResult() {
        return deleteRecvFaxByIDResult;
    }


    public void setDeleteRecvFaxByIDResult(final String deleteRecvFaxByIDResult) {
        this.deleteRecvFaxByIDResult = deleteRecvFaxByIDResult;
    }


    /**
     * A null result appears as deleteRecvFaxByIDResult=null, because StringBuilder appends a null
     * String as that text.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeleteRecvFaxByIDResponse [");
        sb.append("deleteRecvFaxByIDResult=");
        sb.append(this.deleteRecvFaxByIDResult);
        sb.append(']');
        return sb.toString();
    }


}
