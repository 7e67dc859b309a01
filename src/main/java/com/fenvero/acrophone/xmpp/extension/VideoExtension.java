/*
 * Video attachment info holding one thumbnail string, acting as both the Smack extension and its
 * provider. toXML nests the escaped thumbnail in a thumbnail child of videoInfo, and
 * parseExtension reads that child's text back by position, not by name.
 */
package com.fenvero.acrophone.xmpp.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 视频相关信息附加 
 *
 */
public class VideoExtension implements PacketExtensionProvider, PacketExtension{
	public final static String ELEMENT_NAME = "videoInfo";
	public final static String NAMESPACE = "com.fenvero.acrophone.video";
	
	private String thumbnail;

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
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT_NAME).append(" xmlns").append("=\"").append(NAMESPACE).append("\" >");
		sb.append("<thumbnail>").append(StringUtils.escapeForXML(thumbnail)).append("</thumbnail>");
		sb.append("</").append(ELEMENT_NAME).append(">");
		return sb.toString();
	}

	/**
	 * Starting on the videoInfo start tag, the first next() lands on <thumbnail> and the second on
	 * its text. This depends on having no whitespace between the two tags, which is the layout
	 * toXML writes.
	 */
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		VideoExtension extension = new VideoExtension();
		parser.next();
		parser.next();
		String tumbnail = parser.getText();
		extension.setThumbnail(tumbnail);
		return extension;
	}

	
}
