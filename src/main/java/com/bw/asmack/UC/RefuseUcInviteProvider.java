/*
 * Reads and writes the GroupService extension in the invite-refuse namespace, which carries the
 * JID and name of a group whose invitation is being declined. The class serves as both provider
 * and extension. parseExtension builds a fresh instance from the incoming XML, and toXML writes a
 * Group_invite_refuse element holding both fields.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 拒绝加入UC的Provider
 *
 */
public class RefuseUcInviteProvider implements PacketExtensionProvider, PacketExtension
{

	public static final String ELEMENT_NAME = "GroupService";
	public static final String NAMESPACE = "acroUC:group:invite_refuse";

	//需要拒绝的群JID
	String groupJid = null;
	
	//需要拒绝的群名称
	String groupName = null;

	public String getGroupJid()
	{
		return groupJid;
	}

	public void setGroupJid(String jid)
	{
		this.groupJid = jid;
	}
	
	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String name)
	{
		this.groupName = name;
	}



	@Override
	public String getElementName()
	{
		return ELEMENT_NAME;
	}



	@Override
	public String getNamespace()
	{
		return NAMESPACE;
	}



	@Override
	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<");
		sb.append(getElementName());
		sb.append(" xmlns=\"");
		sb.append(getNamespace());
		sb.append("\">");
		sb.append("<Group_invite_refuse groupJid=\"");
		sb.append(StringUtils.escapeForXML(getGroupJid()));
		sb.append("\"  groupName=\"");
		sb.append(StringUtils.escapeForXML(getGroupName()));
		sb.append("\"/></");
		sb.append(getElementName());
		sb.append(">");
		return sb.toString();
	}
	
	
	
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception
	{
		RefuseUcInviteProvider msg = new RefuseUcInviteProvider();
		boolean done = false;
		int lastType = 0;
		// Saved so that end tags of nested elements, which sit deeper, are passed over.
		int depth = parser.getDepth();
		while (!done)
		{// xml 节点
			int eventType = parser.next();
			// Parsing stops at the end tag that closes the GroupService element.
			if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
			{
				done = true;
			}
			lastType = eventType;
			if (eventType == XmlPullParser.START_TAG){
				//遍历所有属性
				for(int i=0 ; i<parser.getAttributeCount() ; i++){
					// Looks for the same lower-case attribute names that toXML writes, so parsing
					// this object's own output gets both fields back. Any start tag inside the
					// element may supply them, and the last one read wins.
					if ("groupJid".equals(parser.getAttributeName(i)))
					{
						msg.setGroupJid(parser.getAttributeValue(i));
					}
					if ("groupName".equals(parser.getAttributeName(i)))
					{
						msg.setGroupName(parser.getAttributeValue(i));
					}
				}
				
			}
		}
		return msg;
	}

	
}
