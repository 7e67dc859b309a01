/*
 * Holds the single FaxID value of a DeleteRecvFaxByID request as a ksoap2 SoapObject, so a
 * serialization envelope can read it by index through getPropertyCount, getProperty and
 * getPropertyInfo. Index 0 is the only property and maps the faxID field to the FaxID element in
 * the tempuri namespace. Values enter through setFaxID or fromSoapResponse, because setProperty
 * ignores writes.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteRecvFaxByID extends SoapObject implements Deserializable {
    private String faxID;

    /**
     * Fixes the namespace and element name to the ones the fax service interface declares.
     */
    public DeleteRecvFaxByID() {
        super("http://tempuri.org/", "DeleteRecvFaxByID");
        
    }

    protected DeleteRecvFaxByID(final String namespaceUri, final String name) {

        super(namespaceUri, name);
    }

    @Override
    public void fromSoapResponse(final AttributeContainer response) {
        fromSoapResponse(this, response);
    }

    /**
     * Reads the FaxID entry from the container and stores it on the given object, which need not
     * be this one.
     */
    protected void fromSoapResponse(final DeleteRecvFaxByID object, final AttributeContainer response) {
        object.setFaxID(KSoap2Utils.getString(response, "FaxID"));
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
        case 0:
            return this.faxID;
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
            info.name = "FaxID";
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
    public String getFaxID() {
        return faxID;
    }


    public void setFaxID(final String faxID) {
        this.faxID = faxID;
    }


    /**
     * With faxID "42" this yields DeleteRecvFaxByID [faxID=42].
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeleteRecvFaxByID [");
        sb.append("faxID=");
        sb.append(this.faxID);
        sb.append(']');
        return sb.toString();
    }


}
