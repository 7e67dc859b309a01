package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Read-receipt marker of a chat message, <ReceiptMsg xmlns="receipt.message.uc" type="..."/>.
 * type "sender" asks the peer for a receipt, type "answer" is the receipt. One class serves both as
 * the Smack provider and as the extension object it returns.
 */
public class MessageCallbackProvider implements PacketExtensionProvider, PacketExtension {

	public final static String ELEMENT_NAME = "ReceiptMsg";
	public final static String NAMESPACE = "receipt.message.uc";

	private String elementName = ELEMENT_NAME;
	private String nameSpace = NAMESPACE;

	public String type = null;

	public MessageCallbackProvider() {

	}

	public MessageCallbackProvider(String elementName, String nameSpace) {
		this.elementName = elementName;
		this.nameSpace = nameSpace;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return nameSpace;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<");
		buf.append(getElementName());
		buf.append(" xmlns=\"");
		buf.append(getNamespace());
		buf.append("\"");
		buf.append(" type=\"");
		buf.append(getType());
		buf.append("\"");
		buf.append("/>");
		return buf.toString();
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		MessageCallbackProvider msgCallback = new MessageCallbackProvider(parser.getName(), parser.getNamespace());
		msgCallback.setType(parser.getAttributeValue(null, "type"));
		return msgCallback;
	}

}
