/*
 * Describes a refused group invitation carrying a group JID and group name, and serves as both the
 * Smack extension and its provider. toXML wraps one Group_invite_refuse element inside
 * GroupService, and parseExtension reads the same two attributes back into a new instance. The
 * provider instance keeps no parse state, so one can be reused.
 */
package com.fenvero.acrophone.xmpp.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 拒绝群邀请,其中有群JID和群名
 *
 */
public class GroupRefuseExtension implements PacketExtensionProvider,PacketExtension{
	public final static String ELEMENT_NAME = "GroupService";
	public final static String NAMESPACE = "acroUC:group:invite_refuse";
	
	String groupJid = null;
	String groupName = null;
	
	public String getGroupJid() {
		return groupJid;
	}
	public void setGroupJid(String groupJid) {
		this.groupJid = groupJid;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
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
	 * Both attribute values are XML-escaped: groupJid g1@conf and groupName A&B give <GroupService
	 * xmlns="acroUC:group:invite_refuse"><Group_invite_refuse groupJid="g1@conf"
	 * groupName="A&amp;B"/></GroupService>.
	 */
	@Override
	public String toXML() {
		return "<" + getElementName() + 
		" xmlns=\"" + getNamespace() + "\">" +
		"<Group_invite_refuse groupJid=\""+StringUtils.escapeForXML(getGroupJid()) + "\"  groupName=\""+StringUtils.escapeForXML(getGroupName()) +"\"/>" +
		"</" + getElementName() + ">";
	}

	/**
	 * Called with the parser on the GroupService start tag; it returns with the parser on the
	 * matching end tag. The attributes of every nested start tag are scanned, so if two children
	 * carry groupJid or groupName, the later value wins. A missing attribute leaves that field
	 * null.
	 */
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		GroupRefuseExtension msg = new GroupRefuseExtension();
		boolean done = false;
		int num = 0;
		// stops at the GroupService end tag
		while(!done){
			int eventType = parser.next();
			if(eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())){
				done = true;
			}
			num = eventType;
			if(XmlPullParser.START_TAG == eventType){
				for(int i = 0; i < parser.getAttributeCount(); i++){
					if("groupJid".equals(parser.getAttributeName(i))){
						msg.setGroupJid(parser.getAttributeValue(i));
					}
					if("groupName".equals(parser.getAttributeName(i))){
						msg.setGroupName(parser.getAttributeValue(i));
					}
				}
			}
		}
		return msg;
	}
	
}
