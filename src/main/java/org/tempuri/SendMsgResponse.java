/*
 * Reply wrapper that MsgWService.sendMsg fills from the reply body through KSoap2Utils.getObject
 * and then returns. It holds a single SendMsgResult string, read by fromSoapResponse and exposed
 * to ksoap2 at index 0 under the service namespace.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class SendMsgResponse extends SoapObject implements Deserializable {

    private String sendMsgResult;
    
    public SendMsgResponse() {
        super("http://tempuri.org/", "SendMsgResponse");
    }
    
    protected SendMsgResponse(String namespace, String name) {
        super(namespace ,name);
    }
    
    @Override
    public void fromSoapResponse(AttributeContainer adapter) {
        fromSoapResponse(this, adapter);
    }
    
    protected void fromSoapResponse(SendMsgResponse dst, AttributeContainer src) {
        // Only SendMsgResult is read. Other elements in src are not mapped.
        dst.setSendMsgResult(KSoap2Utils.getString(src, "SendMsgResult"));
    }   
    
    @Override
    public int getPropertyCount() {
        // Kept at 1 to match the single case in getProperty and getPropertyInfo.
        return 1;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0: return sendMsgResult;
            default: return null;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0: {
                info.name = "SendMsgResult";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            }
        }
    }       

    @Override
    public void setProperty(int index, Object property) {               
    }
    
    public String getSendMsgResult() {
        return sendMsgResult;
    }
    
    public void setSendMsgResult(String sendMsgResult) {
        this.sendMsgResult = sendMsgResult;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SendMsgResponse [");
        sb.append("sendMsgResult=").append(sendMsgResult);
        sb.append(']');
        
        return sb.toString();
    }
}
