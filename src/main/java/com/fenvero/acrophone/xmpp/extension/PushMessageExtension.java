/*
 * Push-notification extension that also acts as its own provider. toXML and parseExtension use
 * different fields: serialization writes only the id attribute with an empty body, while parsing
 * fills only pushMessage from the element's text.
 */
package com.fenvero.acrophone.xmpp.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class PushMessageExtension implements PacketExtensionProvider, PacketExtension{

	public final static String ELEMENT_NAME = "push";
	public final static String NAMESPACE = "com.hbfec.push";
	
	private String id;
	private String pushMessage;
	
	public String getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	/**
	 * Produces <push xmlns="..." id="..."></push> with the id XML-escaped; pushMessage is never
	 * written.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT_NAME).append(" xmlns").append("=\"").append(NAMESPACE).append("\"")
		.append(" id").append("=\"").append(StringUtils.escapeForXML(id)).append("\">");
		sb.append("</").append(ELEMENT_NAME).append(">");
		return sb.toString();
	}

	/**
	 * Reads exactly one event past the start tag and takes its text, so <push>hello</push> gives
	 * pushMessage hello. The id attribute is not read, and an element with no text yields null.
	 */
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		PushMessageExtension extension = new PushMessageExtension();
		parser.next();
		extension.setPushMessage(parser.getText());
		return extension;
	}

	
}
