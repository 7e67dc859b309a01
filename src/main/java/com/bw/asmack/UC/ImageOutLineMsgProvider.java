/*
 * Carries the image details of a group message as an ImgInfo extension. toXML writes four child
 * elements with escaped text, and parseExtension reads them back into a new instance. The same
 * class is both the extension and its provider, and each parse returns a fresh object, so the
 * provider instance keeps no parsed state.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class ImageOutLineMsgProvider implements PacketExtensionProvider ,PacketExtension {

    public final static String NAMESPACE = "acroUC:group:img";
    public static final String ELEMENT_NAME = "ImgInfo";

    public String fileName;
    public String filePath;
    public String isOriginal;
    public String thumbnail;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIsOriginal() {
        return isOriginal;
    }

    public void setIsOriginal(String isOriginal) {
        this.isOriginal = isOriginal;
    }
    public String getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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
        res = res + "<FileName>" + StringUtils.escapeForXML(getFileName()) + "</FileName>";
        // The filePath field goes out as the FileURL element, and parseExtension maps FileURL back
        // to filePath.
        res = res + "<FileURL>" + StringUtils.escapeForXML(getFilePath()) + "</FileURL>";
        res = res + "<IsOriginal>" + StringUtils.escapeForXML(getIsOriginal()) + "</IsOriginal>";
        res = res + "<Thumbnail>" + StringUtils.escapeForXML(getThumbnail()) + "</Thumbnail>";
        res = res + "</ImgInfo>";
        return res;
    }
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ImageOutLineMsgProvider msg = new ImageOutLineMsgProvider();
        String text = null;
        // Starts with next, so the parser is expected to stand on the ImgInfo start tag. Children
        // may come in any order, missing ones stay null, and an unknown element is passed over
        // event by event until the ImgInfo end tag.
        int eventType = parser.next();
        while (!(eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName()))) {
            
                // nextText leaves the parser on the child's end tag, and the next call at the
                // bottom of the loop moves past it.
                if ("FileURL".equals(parser.getName())) {
                    msg.setFilePath(parser.nextText());
                } else if ("IsOriginal".equals(parser.getName())) {
                    msg.setIsOriginal(parser.nextText());
                } else if ("Thumbnail".equals(parser.getName())) {
                    text = parser.nextText();
                    msg.setThumbnail(text);
                } else if ("FileName".equals(parser.getName())) {
                    msg.setFileName(parser.nextText());
                }
            eventType = parser.next();
        }
        return msg;
    }

}
