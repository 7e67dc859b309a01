/*
 * Parser and value holder for a GroupService extension in the acroUC:confer:admin namespace;
 * parseExtension copies the MemberJid attribute of any nested start tag into personJid of a new
 * instance. toXML returns null, so the class only reads.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 提升会议成员
 * 
 * @ClassName: ConferMsgProvider
 */
public class ConferMsgProvider implements PacketExtensionProvider,
		PacketExtension {
	public static final String ELEMENT_NAME = "GroupService";
	public static final String NAMESPACE = "acroUC:confer:admin";

	/**
	 * Filled from the MemberJid attribute, not from an attribute named after the field.
	 */
	public String personJid;

	public String getPersonJid() {
		return personJid;
	}

	public void setPersonJid(String personJid) {
		this.personJid = personJid;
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
		ConferMsgProvider extension = new ConferMsgProvider();
		int lasttype = 0;
		int depth = parser.getDepth();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			// Reading stops at the end tag that closes this extension element.
			if(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth){
				done = true;
			}
			lasttype = eventType;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				for(int i=0;i<parser.getAttributeCount();i++){
					// Every start tag until the closing tag is checked, so the last MemberJid seen
					// wins; without one, personJid stays null.
					if("MemberJid".equals(parser.getAttributeName(i))){
						extension.setPersonJid(parser.getAttributeValue(i));
					}
				}
				break;
			}
		}
		return extension;
	}

}
