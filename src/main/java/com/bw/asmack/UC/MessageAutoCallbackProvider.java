/*
 * Acts both as the Smack provider that reads an AutoReceiptMsg extension in the
 * auto.receipt.message.uc namespace and as that extension itself, which carries a single packetId
 * attribute. parseExtension copies the attribute into a new instance, and toXML writes it back as
 * an empty element.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageAutoCallbackProvider implements PacketExtensionProvider, PacketExtension{


	public final static String ELEMENT_NAME = "AutoReceiptMsg";
	public final static String NAMESPACE = "auto.receipt.message.uc";
	
	private String elementName;
	private String nameSpace;
	
	public String packetId=null;
	
	
	public MessageAutoCallbackProvider() {
		
	}
	
	public MessageAutoCallbackProvider(String elementName,String nameSpace) {
		this.elementName = elementName;
		this.nameSpace = nameSpace;
		
	}
	
	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}
	
	
	@Override
	public String getElementName() {
		
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		
		StringBuilder buf = new StringBuilder();
		
		buf.append("<");
		buf.append(getElementName());
		buf.append(" xmlns=\"");
		buf.append(getNamespace());
		buf.append("\"");
		buf.append(" packetId=\"");
		// A null packetId is appended as the text null, e.g. packetId="null".
		buf.append(getPacketId());
		buf.append("\"");
		buf.append("/>");
		return buf.toString();
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		MessageAutoCallbackProvider msgCallback = new MessageAutoCallbackProvider();
		// The attribute is read only when the parser sits on the AutoReceiptMsg tag; otherwise the
		// returned object keeps a null packetId. The value read is also stored on this provider's
		// own field.
		if(ELEMENT_NAME.equals(parser.getName())){
			packetId = parser.getAttributeValue(null, "packetId");
			msgCallback.setPacketId(packetId);
		}
		
		return msgCallback;
	}

}
