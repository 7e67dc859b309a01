/*
 * Reply wrapper for the fax operation. It holds a single SendFaxResult string, which
 * fromSoapResponse reads from the parsed container and the index-0 accessors expose to ksoap2. Its
 * element name and namespace come from the default constructor.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class SendFaxResponse extends SoapObject implements Deserializable {

    private String sendFaxResult;
    
    public SendFaxResponse() {
        super("http://tempuri.org/", "SendFaxResponse");
    }
    
    protected SendFaxResponse(String namespace, String name) {
        super(namespace ,name);
    }
    
    @Override
    public void fromSoapResponse(AttributeContainer adapter) {
        fromSoapResponse(this, adapter);
    }
    
    protected void fromSoapResponse(SendFaxResponse dst, AttributeContainer src) {
        // The only field mapped. Any other elements in src are ignored.
        dst.setSendFaxResult(KSoap2Utils.getString(src, "SendFaxResult"));
    }   
    
    @Override
    public int getPropertyCount() {
        // Kept at 1 to match the single case in getProperty and getPropertyInfo. Any other index
        // returns null or leaves info untouched.
        return 1;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0: return sendFaxResult;
            default: return null;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0: {
                info.name = "SendFaxResult";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            }
        }
    }       

    @Override
    public void setProperty(int index, Object property) {               
    }
    
    public String getSendFaxResult() {
        return sendFaxResult;
    }
    
    public void setSendFaxResult(String sendFaxResult) {
        this.sendFaxResult = sendFaxResult;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SendFaxResponse [");
        sb.append("sendFaxResult=").append(sendFaxResult);
        sb.append(']');
        
        return sb.toString();
    }
}
