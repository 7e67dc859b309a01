/*
 * Carries the DeleteRecvMsgByTimeResult string returned by the time-based message delete, as a
 * one-property ksoap2 SoapObject. fromSoapResponse reads that entry from the response container
 * into the field. The index methods then report it at index 0 as a String element of the same name
 * in the tempuri namespace, and setProperty discards writes.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class DeleteRecvMsgByTimeResponse extends SoapObject implements Deserializable {
    private String deleteRecvMsgByTimeResult;

    public DeleteRecvMsgByTimeResponse() {
        super("http://tempuri.org/", "DeleteRecvMsgByTimeResponse");
        
    }

    protected DeleteRecvMsgByTimeResponse(final String namespaceUri, final String name) {

        super(namespaceUri, name);
    }

    @Override
    public void fromSoapResponse(final AttributeContainer response) {
        fromSoapResponse(this, response);
    }

    /**
     * Fills the given object instead of this, so the public fromSoapResponse passes itself and
     * another instance could be filled the same way.
     */
    protected void fromSoapResponse(final DeleteRecvMsgByTimeResponse object, final AttributeContainer response) {
        object.setDeleteRecvMsgByTimeResult(KSoap2Utils.getString(response, "DeleteRecvMsgByTimeResult"));
    }

    @Override
    public Object getProperty(final int index) {
        // Only index 0 returns the result; any other index returns null, in line with a count of
        // 1.
        switch (index) {
        case 0:
            return this.deleteRecvMsgByTimeResult;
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
            info.name = "DeleteRecvMsgByTimeResult";
            info.type = String.class;
            info.namespace = "http://tempuri.org/";
            break;
        default:
            break;
        }
    }

    /**
     * Because indexed writes do nothing, the result field changes only through its setter or
     * fromSoapResponse.
     */
    @Override
    public void setProperty(final int index, final Object property) {
        // noop
    }
    public String getDeleteRecvMsgByTimeResult() {
        return deleteRecvMsgByTimeResult;
    }


    public void setDeleteRecvMsgByTimeResult(final String deleteRecvMsgByTimeResult) {
        this.deleteRecvMsgByTimeResult = deleteRecvMsgByTimeResult;
    }


    /**
     * With no result set, this yields DeleteRecvMsgByTimeResponse
     * [deleteRecvMsgByTimeResult=null].
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeleteRecvMsgByTimeResponse [");
        sb.append("deleteRecvMsgByTimeResult=");
        sb.append(this.deleteRecvMsgByTimeResult);
        sb.append(']');
        return sb.toString();
    }


}
