/*
 * Wraps a group invitation as a GroupService extension in the invite namespace, carrying the
 * group's JID and name as attributes of a Group_invite child. toXML writes that element, and
 * parseExtension reads the two attributes back into a fresh instance, so the provider object keeps
 * no parsed state.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class InviteMsgProvider implements PacketExtensionProvider ,PacketExtension {
    
    public final static String NAMESPACE = "acroUC:group:invite";
    public static final String ELEMENT_NAME = "GroupService";
    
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
    
    @Override
    public String toXML() {
        String res = "<" + getElementName() + " xmlns=\"" + getNamespace() + "\">";
        // Both values go out escaped as attributes of a self-closing Group_invite element inside
        // GroupService.
        res = res + "<Group_invite " + "groupJid" + "=\"" + StringUtils.escapeForXML(getGroupJid()) + "\"  " + "groupName" + "=\"" + StringUtils.escapeForXML(getGroupName()) + "\"/></" + getElementName() + ">";
        return res;
    }
    
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        InviteMsgProvider msg = new InviteMsgProvider();
        boolean done = false;
        int lasttype = 0;
        // Stops at the GroupService end tag. Any text between the tags is passed over.
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
                done = true;
            }
            lasttype = eventType;
            // Attributes are read from every start tag inside GroupService, not only from
            // Group_invite. If two tags carry groupJid, the later one wins, and a missing
            // attribute leaves its field null.
            if (eventType == XmlPullParser.START_TAG) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    if ("groupJid".equals(parser.getAttributeName(i))) {
                        msg.setGroupJid(parser.getAttributeValue(i));
                    }
                    if ("groupName".equals(parser.getAttributeName(i))) {
                        msg.setGroupName(parser.getAttributeValue(i));
                    }
                }
            }
        }
        return msg;
    }

}
