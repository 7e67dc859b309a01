/*
 * Writes and reads a GroupFileShare extension describing one shared group file: an item element
 * carrying the group JID wraps a fileInfo element with id, name, owner, path, share time and size
 * attributes. toXML builds that markup from the fields; parseExtension walks the events up to the
 * closing GroupFileShare tag and fills a new instance from those two elements.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * @ClassName: GroupFileMsgExtension
 */
public class GroupFileMsgExtension implements PacketExtensionProvider,
		PacketExtension {
	public static final String ELEMENT_NAME = "GroupFileShare";
	public static final String NAMESPACE = "uc.group.fileshare";
	public String groupJid;

	public String id;

	public String name;

	public String owner;

	public String path;

	public String shareTime;

	public String size;

	public String getGroupJid() {
		return groupJid;
	}

	public void setGroupJid(String groupJid) {
		this.groupJid = groupJid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getShareTime() {
		return shareTime;
	}

	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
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
		// Example output: <GroupFileShare xmlns="uc.group.fileshare"><item groupJid="g"><fileInfo
		// id="1" name="n" owner="o" path="p" shareTime="t" size="s"/></item></GroupFileShare>.
		// Values are escaped for use in XML attributes.
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(this.getElementName());
		sb.append(" xmlns=\"");
		sb.append(this.getNamespace());
		sb.append("\">");
		sb.append("<item groupJid=\"");
		// A null field reaches StringBuffer.append as a null String, which writes the text null,
		// e.g. groupJid="null".
		sb.append(escapeAttr(this.getGroupJid()));
		sb.append("\">");
		sb.append("<fileInfo id=\"");
		sb.append(escapeAttr(this.getId()));
		sb.append("\" name=\"");
		sb.append(escapeAttr(this.getName()));
		sb.append("\" owner=\"");
		sb.append(escapeAttr(this.getOwner()));
		sb.append("\" path=\"");
		sb.append(escapeAttr(this.getPath()));
		sb.append("\" shareTime=\"");
		sb.append(escapeAttr(this.getShareTime()));
		sb.append("\" size=\"");
		sb.append(escapeAttr(this.getSize()));
		sb.append("\"/>");
		sb.append("</item>");
		sb.append("</");
		sb.append(this.getElementName());
		sb.append(">");
		return sb.toString();
	}

	private static String escapeAttr(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again: a&"b becomes a&amp;&quot;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		GroupFileMsgExtension extension = new GroupFileMsgExtension();
		// Steps past the current event before looking at anything, then stops only at an end tag
		// named GroupFileShare, whatever its depth.
		int eventType = parser.next();
		boolean flag = true;
		while (flag) {
			if ((eventType == XmlPullParser.END_TAG)
					&& (ELEMENT_NAME.equals(parser.getName()))) {
				flag = false;
			} else {
				if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					// Parsed values are assigned to this provider's own fields as well as to the
					// new extension, so the provider object keeps the last values it read.
					groupJid = parser.getAttributeValue(null, "groupJid");
					extension.setGroupJid(groupJid);
				} else if (eventType == XmlPullParser.START_TAG && "fileInfo".equals(parser.getName())) {
					// Absent attributes come back null from getAttributeValue; if several fileInfo
					// elements appear, the last one's values remain.
					id = parser.getAttributeValue(null, "id");
					name = parser.getAttributeValue(null, "name");
					owner = parser.getAttributeValue(null, "owner");
					path = parser.getAttributeValue(null, "path");
					shareTime = parser.getAttributeValue(null, "shareTime");
					size = parser.getAttributeValue(null, "size");
					extension.setId(id);
					extension.setName(name);
					extension.setOwner(owner);
					extension.setPath(path);
					extension.setShareTime(shareTime);
					extension.setSize(size);
				}
				// Only advanced in the else branch; reaching the closing tag ends the loop without
				// reading further, leaving the parser on that end tag.
				eventType = parser.next();
			}
		}

		return extension;
	}
}
