/*
 * Packet extension with a caller-chosen element name and namespace and no content, serialized as
 * one empty element.
 */
package com.fenvero.acrophone.xmpp.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class FireAfterReadExtension implements PacketExtension{

	private String nameSpace;
	private String elementName;
	
	public FireAfterReadExtension() {
	}
	
	public FireAfterReadExtension(String elementName, String nameSpace) {
		this.elementName = elementName;
		this.nameSpace = nameSpace;
	}
	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return nameSpace;
	}

	/**
	 * Writes a self-closing tag: element fire with namespace ns gives <fire xmlns="ns"/>. Neither
	 * value is escaped, so both must already be valid XML.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(elementName).append(" xmlns=\"").append(nameSpace).append("\"");
		buf.append("/>");
		return buf.toString();
	}
	
	
}
