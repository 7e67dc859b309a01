/*
 * Reads and writes a GroupService packet extension in the group-register namespace, which carries
 * a group JID, an applicant JID and a group name. One class acts as both provider and extension.
 * parseExtension builds a new instance from the incoming XML, and toXML writes a Group_invite
 * element from the two JIDs.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class ReceiverMsg implements PacketExtensionProvider,PacketExtension
{
	
	public static final String ELEMENT_NAME = "GroupService";
	public static final String NAMESPACE = "acroUC:group:register";
	

	String groupName;
	
	/**
	 * 收到的群名字
	 * @return
	 */
	public String getGroupName()
	{
		return groupName;
	}



	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}



	//管理员需要处理的群
	String GroupJid = null;
	
	
	//申请人的JID
	String RegistJid = null;
	
	

	public String getGroupJid()
	{
		return GroupJid;
	}



	public void setGroupJid(String groupJid)
	{
		GroupJid = groupJid;
	}



	public String getRegistJid()
	{
		return RegistJid;
	}



	public void setRegistJid(String registJid)
	{
		RegistJid = registJid;
	}



	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception
	{
		ReceiverMsg msg = new ReceiverMsg();
		boolean done = false;
		int lastType = 0;
		// Depth of the GroupService start tag on entry. Nested tags report greater depths, so
		// their end tags do not stop the loop.
		int initialDepth = parser.getDepth();
		while (!done)
		{// xml 节点
			int eventType = parser.next();
			// Parsing stops at the end tag that closes the GroupService element itself.
			if (eventType == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)
			{
				done = true;
			}
			lastType = eventType;
			if (eventType == XmlPullParser.START_TAG){
				
				//遍历所有属性
				for(int i=0 ; i<parser.getAttributeCount() ; i++){
					
					// Attributes are taken from every start tag inside the element, at any depth.
					// If several carry the same name, the last one read wins. Names must match
					// exactly, so GroupJid and groupJid are different.
					if ("GroupJid".equals(parser.getAttributeName(i)))
					{
						msg.setGroupJid(parser.getAttributeValue(i));
					}
					
					
					if ("ApplicantJid".equals(parser.getAttributeName(i)))
					{
						msg.setRegistJid(parser.getAttributeValue(i));
					}
					
					
					
					if ("GroupName".equals(parser.getAttributeName(i)))
					{
						msg.setGroupName(parser.getAttributeValue(i));
					}
				}
				
			}
		}
		return msg;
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
		// The group name is not written, so only the group JID and the applicant JID go out.
		sb.append("<Group_invite groupJid=\"");
		sb.append(StringUtils.escapeForXML(getGroupJid()));
		sb.append("\"  ApplicantJid=\"");
		sb.append(StringUtils.escapeForXML(getRegistJid()));
		sb.append("\"/></");
		sb.append(getElementName());
		sb.append(">");
		return sb.toString();
	}
}
