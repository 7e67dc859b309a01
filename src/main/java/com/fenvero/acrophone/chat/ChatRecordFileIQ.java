/*
 * Builds the payload of a chat-record IQ: a query element in the uc:history:chat:record namespace
 * that wraps one empty file element. That element carries the from, to and path values as
 * attributes. Callers set the three fields through the setters before the packet is serialized.
 */
package com.fenvero.acrophone.chat;

import com.fenvero.acrophone.callhistory.XmlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ChatRecordFileIQ extends IQ {

	private String from;
	private String to;
	private String path;
	public static List<ChatRecord> chatrecordfile_list=new ArrayList<ChatRecord>();
	public String getfrom() {
		return from;
	}
	public void setfrom(String string) {
		this.from = string;
	}
	public String getto() {
		return to;
	}
	public void setto(String string) {
		this.to = string;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String string) {
		this.path =string;
	}
	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE =  "uc:history:chat:record";
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
	    XmlBuilder.appendTagStart(buf, "query","xmlns",ChatRecordFileIQ.NAMESPACE);
        // Attributes are passed as name/value pairs in the order shown, and any field that was
        // never set is passed as null.
        XmlBuilder.appendTagStart(buf, "file","from",this.from,"to",this.to,"path",this.path);
        XmlBuilder.appendTagEnd(buf, "file");
        XmlBuilder.appendTagEnd(buf, "query");
        
		return buf.toString();

	}

}
