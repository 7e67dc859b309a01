/*
 * Wraps a kick-member notice as a GroupService extension in its own namespace, carrying one member
 * JID as the MemberJid attribute of a Kick_Member child. It shares its element name with
 * InviteMsgProvider, so only the namespace tells the two apart when Smack looks up a provider.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class KillUcPersonMsg implements PacketExtensionProvider ,PacketExtension {

    public final static String NAMESPACE = "acroUC:kick:member";
    public static final String ELEMENT_NAME = "GroupService";
    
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
        String res = "<" + getElementName() + " xmlns=\"" + getNamespace() + "\">";
        res = res + "<Kick_Member " + "MemberJid" + "=\"" + StringUtils.escapeForXML(getMemberJid()) + "\"/></"
                + getElementName() + ">";
        return res;
    }
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        KillUcPersonMsg msg = new KillUcPersonMsg();
        boolean done = false;
        int lasttype = 0;
        // Same stop rule as InviteMsgProvider: it ends at the GroupService end tag.
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
                done = true;
            }
            lasttype = eventType;
            // Any start tag's MemberJid attribute is taken, and the last one read wins; without
            // one, memberJid stays null.
            if (eventType == XmlPullParser.START_TAG) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    if ("MemberJid".equals(parser.getAttributeName(i))) {
                        msg.setMemberJid(parser.getAttributeValue(i));
                    }
                }
            }
        }
        return msg;
    }

}
