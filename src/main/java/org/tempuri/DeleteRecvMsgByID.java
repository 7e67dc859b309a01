/*
 * Carries the ID of a received message to delete as a one-property ksoap2 SoapObject. Index 0 maps
 * the iD field to the ID element in the tempuri namespace for both getProperty and
 * getPropertyInfo. fromSoapResponse fills the field from a container, and setProperty ignores
 * writes.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteRecvMsgByID extends SoapObject implements Deserializable {
    /**
     * The field is named iD with a lowercase i, while the accessors are getID and setID and the
     * element is ID.
     */
    private String iD;

    public DeleteRecvMsgByID() {
        super("http://tempuri.org/", "DeleteRecvMsgByID");
        
    }

    protected DeleteRecvMsgByID(final String namespaceUri, final String name) {

        super(namespaceUri, name);
    }

    @Override
    public void fromSoapResponse(final AttributeContainer response) {
        fromSoapResponse(this, response);
    }

    /**
     * Looks up the entry named ID, matching info.name at index 0.
     */
    protected void fromSoapResponse(final DeleteRecvMsgByID object, final AttributeContainer response) {
        object.setID(KSoap2Utils.getString(response, "ID"));
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
        case 0:
            return this.iD;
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
        // Any index other than 0 leaves info unchanged.
        switch (index) {
        case 0:
            info.name = "ID";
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
    public String getID() {
        return iD;
    }


    public void setID(final String iD) {
        this.iD = iD;
    }


    /**
     * With iD "7" this yields DeleteRecvMsgByID [iD=7].
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeleteRecvMsgByID [");
        sb.append("iD=");
        sb.append(this.iD);
        sb.append(']');
        return sb.toString();
    }


}
