/*
 * Serves both as the parser and as the parsed value for a GroupService extension in the
 * acroUC:remove:admin namespace, keeping only a MemberJid attribute. parseExtension builds a fresh
 * instance and fills it while reading; toXML returns null, so instances come only from incoming
 * XML.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChangUcPersonMsg implements PacketExtensionProvider,
		PacketExtension {
	public static final String ELEMENT_NAME = "GroupService";
	public static final String NAMESPACE = "acroUC:remove:admin";

	String memberJid;

	public String getMemberJid() {
		return memberJid;
	}

	public void setMemberJid(String memberJid) {
		this.memberJid = memberJid;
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
		return null;
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		ChangUcPersonMsg extension = new ChangUcPersonMsg();
		boolean done = false;
		// Depth of the element being parsed; an end tag at this same depth closes it.
		int depth = parser.getDepth();
		while (!done) {
			int eventType = parser.next();
			// The loop ends at the end tag of this element, or at the end of the document.
			if((eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
					|| eventType == XmlPullParser.END_DOCUMENT){
				done = true;
			}
			switch (eventType) {
			case XmlPullParser.START_TAG:
				for(int i=0;i<parser.getAttributeCount();i++){
					// Every start tag inside the element is scanned, so a later MemberJid
					// overwrites an earlier one; without any, memberJid stays null.
					if("MemberJid".equals(parser.getAttributeName(i))){
						extension.setMemberJid(parser.getAttributeValue(i));
					}
				}
				break;
			}
		}
		return extension;
	}

}
