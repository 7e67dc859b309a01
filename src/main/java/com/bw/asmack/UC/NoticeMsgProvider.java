/*
 * Reads and writes a notice extension in the uc.notice namespace that holds a title, content and
 * sender. parseExtension walks the events after the notice start tag, takes the text of the
 * subject, content and Sender elements, and stops at the closing notice tag. toXML writes the same
 * three values wrapped in a subNotice element. Each parsed value is stored both on the returned
 * object and on this provider's public fields.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class NoticeMsgProvider implements PacketExtensionProvider,
        PacketExtension {
    public final static String ELEMENT_NAME = "notice";
    public final static String NAMESPACE = "uc.notice";


    public String title = null;
    public String content = null;
    public String sender = null;

    /**
     * 通知标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 通知标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 通知内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 通知内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 发送通知的人 名字
     */
    public String getSender() {
        return sender;
    }

    /**
     * 发送通知的人 名字
     */
    public void setSender(String sender) {
        this.sender = sender;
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
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"")
                .append(getNamespace()).append("\">");
        // The three fields sit inside subNotice. Values are XML-escaped, and a null
        // field is written as "null".
        buf.append("<subNotice>");
        buf.append("<subject>").append(StringUtils.escapeForXML(getTitle())).append("</subject>");
        buf.append("<content>").append(StringUtils.escapeForXML(getContent())).append("</content>");
        buf.append("<Sender>").append(StringUtils.escapeForXML(getSender())).append("</Sender>");
        buf.append("</subNotice>");
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }


    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        NoticeMsgProvider msg = new NoticeMsgProvider();
        // Steps off the notice start tag so the loop begins inside the element. The loop ends only
        // at an end tag named notice, so the subNotice wrapper and any other tags are passed over.
        parser.next();
        while (parser.getEventType() != XmlPullParser.END_TAG
                || !ELEMENT_NAME.equals(parser.getName())) {

            // nextText leaves the parser on the matching end tag, and the next() below moves past
            // it. Example: <notice><subNotice><subject>Hi</subject></subNotice></notice> yields
            // title "Hi", with content and sender left null.
            if ("subject".equals(parser.getName())) {
                title = parser.nextText();
                msg.setTitle(title);
            } else if ("content".equals(parser.getName())) {
                content = parser.nextText();
                msg.setContent(content);
            } else if ("Sender".equals(parser.getName())) {
                sender = parser.nextText();
                msg.setSender(sender);
            }

            parser.next();
        }
        return msg;
    }
}
