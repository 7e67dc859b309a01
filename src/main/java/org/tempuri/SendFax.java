/*
 * Fax request body holding three strings and a DataHandler. ksoap2 reads them through index-based
 * accessors and writes them as Send_Id, Recv_List, FileName and FileData elements in the service
 * namespace. fromSoapResponse fills the same fields back from a parsed container.
 * getPropertyCount, getProperty and getPropertyInfo must agree on the index order 0 to 3, which is
 * also the element order written.
 */
package org.tempuri;

import java.util.Hashtable;

import javax.activation.DataHandler;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.deserialization.Deserializable;
import org.ksoap2.deserialization.KSoap2Utils;

public class SendFax extends SoapObject implements Deserializable {

    private String send_Id;
    private String recv_List;
    private String fileName;
    private DataHandler fileData;
    
    /**
     * Binds the element name SendFax in the service namespace. The protected constructor lets a
     * subclass supply its own namespace and name.
     */
    public SendFax() {
        super("http://tempuri.org/", "SendFax");
    }
    
    protected SendFax(String namespace, String name) {
        super(namespace ,name);
    }
    
    @Override
    public void fromSoapResponse(AttributeContainer adapter) {
        fromSoapResponse(this, adapter);
    }
    
    /**
     * Takes dst separately, so a subclass can reuse the mapping to fill a subclass instance.
     */
    protected void fromSoapResponse(SendFax dst, AttributeContainer src) {
        dst.setSend_Id(KSoap2Utils.getString(src, "Send_Id"));
        dst.setRecv_List(KSoap2Utils.getString(src, "Recv_List"));
        dst.setFileName(KSoap2Utils.getString(src, "FileName"));
        // Unlike the string fields, FileData is read as a raw property and cast. src must be a
        // SoapObject and the value a DataHandler or null, otherwise a ClassCastException is
        // thrown.
        dst.setFileData((DataHandler)KSoap2Utils.getProperty((SoapObject)src , "FileData"));
    }   
    
    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in getProperty and getPropertyInfo. A higher count
        // without matching cases yields null values and unnamed properties.
        return 4;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0: return send_Id;
            case 1: return recv_List;
            case 2: return fileName;
            case 3: return fileData;
            default: return null;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0: {
                info.name = "Send_Id";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            }
            case 1: {
                info.name = "Recv_List";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            }
            case 2: {
                info.name = "FileName";
                info.type = String.class;
                info.namespace = "http://tempuri.org/";
                break;
            }
            case 3: {
                info.name = "FileData";
                info.type = DataHandler.class;
                info.namespace = "http://tempuri.org/";
                break;
            }
        }
    }       

    @Override
    public void setProperty(int index, Object property) {               
    }
    
    public String getSend_Id() {
        return send_Id;
    }
    
    public void setSend_Id(String send_Id) {
        this.send_Id = send_Id;
    }
    
    public String getRecv_List() {
        return recv_List;
    }
    
    public void setRecv_List(String recv_List) {
        this.recv_List = recv_List;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public DataHandler getFileData() {
        return fileData;
    }
    
    public void setFileData(DataHandler fileData) {
        this.fileData = fileData;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SendFax [");
        sb.append("send_Id=").append(send_Id);
        sb.append(", ");
        sb.append("recv_List=").append(recv_List);
        sb.append(", ");
        sb.append("fileName=").append(fileName);
        sb.append(", ");
        // Appends the DataHandler's own toString, not the file bytes.
        sb.append("fileData=").append(fileData);
        sb.append(']');
        
        return sb.toString();
    }
}
