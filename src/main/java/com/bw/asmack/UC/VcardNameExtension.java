/*
 * Carries one vcardName value and also parses it. parseExtension reads the element's text into a
 * new instance, and toXML writes it back as <vcardName>text</vcardName> with XML escaping. toXML
 * writes no namespace attribute, even though getNamespace reports one.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * @see 接口参数接收
 */
public class VcardNameExtension implements PacketExtensionProvider,
		PacketExtension {

	private String vcardName;

	public String getVcardName() {
		return vcardName;
	}

	public void setVcardName(String vcardName) {
		this.vcardName = vcardName;
	}

	public static final String ELEMENT_NAME = "vcardName";
	public static final String NAMESPACE = "jabber:client";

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
		return "<" + ELEMENT_NAME + ">" + StringUtils.escapeForXML(vcardName) + "</" + ELEMENT_NAME + ">";
	}

	/**
	 * @see 解析接收数据
	 */
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		VcardNameExtension msg = new VcardNameExtension();
		// nextText reads the text of the element the parser is on, so this must be called with the
		// parser at the vcardName start tag.
		msg.setVcardName(parser.nextText());

		return msg;
	}

}
