/*
 * Request body with the same three string fields as SendMsg, ID, Target and Content, exposed at
 * indexes 0 to 2 in the service namespace. The element name differs: it is SendTTS.
 * fromSoapResponse fills the fields from a container by the same element names. The property count
 * and both index switches must stay aligned for serialization to write all three elements in
 * order.
 */
package org.tempuri;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class SendTTS extends SoapObject implements Deserializable {

    private String iD;
    private String target;
    private String content;
    
    public SendTTS() {
        // Binds the element name SendTTS. The protected constructor allows a subclass to supply
        // another namespace and name.
        super("http://tempuri.org/", "SendTTS");
    }
    
    protected SendTTS(String namespace, String name) {
        super(namespace ,name);
    }
    
    @Override
    public void fromSoapResponse(AttributeContainer adapter) {
        fromSoapResponse(this, adapter);
    }
    
    protected void fromSoapResponse(SendTTS dst, AttributeContainer src) {
        // Each field is read by its element name, so a renamed element in getPropertyInfo must be
        // renamed here too.
        dst.setID(KSoap2Utils.getString(src, "ID"));
        dst.setTarget(KSoap2Utils.getString(src, "Target"));
        dst.setContent(KSoap2Utils.getString(src, "Content"));
    }   
    
    @Override
    public int getPropertyCount() {
        // Must match the three cases in getProperty and getPropertyInfo.
        return 3;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0: return iD;
            case 1: return target;
            case 2: return content;
            // Indexes outside 0 to 2 give null.
            default: return null;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0: {
                info.name = "ID";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            }
            case 1: {
                info.name = "Target";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            }
            case 2: {
                info.name = "Content";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            }
        }
    }       

    @Override
    public void setProperty(int index, Object property) {               
    }
    
    public String getID() {
        return iD;
    }
    
    public void setID(String iD) {
        this.iD = iD;
    }
    
    public String getTarget() {
        return target;
    }
    
    public void setTarget(String target) {
        this.target = target;
    }
    
    public String getContent() {
        return content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SendTTS [");
        sb.append("iD=").append(iD);
        sb.append(", ");
        sb.append("target=").append(target);
        sb.append(", ");
        sb.append("content=").append(content);
        sb.append(']');
        
        return sb.toString();
    }
}
