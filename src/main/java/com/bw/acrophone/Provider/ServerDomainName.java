package com.bw.acrophone.Provider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A server domain that contacts can be added from: its domain (e.g. example.com) and its display
 * name. Sent as an IQ it asks the server for its domains:
 * {@code <contacts xmlns="com.contacts"><server_domain msg_type="server_domain_query"/></contacts>};
 * the reply, a contacts IQ, lists them as
 * {@code <server_domain msg_type="server_domain_query"><domain name="display name">example.com</domain>...</server_domain>}.
 */
public class ServerDomainName extends IQ {
	public static final String ELEMENT_DOMAIN_LIST = "server_domain";
	public static final String ELEMENT_DOMAIN = "domain";
	public static final String MSG_TYPE_QUERY = "server_domain_query";

	private String mDomain;
	private String mDomainName;

	public ServerDomainName() {
	}

	public ServerDomainName(String domain, String domainName) {
		mDomain = domain;
		mDomainName = domainName;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String domain) {
		mDomain = domain;
	}

	public String getDomainName() {
		return mDomainName;
	}

	public void setDomainName(String domainName) {
		mDomainName = domainName;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		XmlBuilder.appendTagStart(buf, Contacts.ELEMENT_NAME, "xmlns", Contacts.NAMESPACE);
		XmlBuilder.appendTagStart(buf, ELEMENT_DOMAIN_LIST, "msg_type", MSG_TYPE_QUERY);
		XmlBuilder.appendTagEnd(buf, ELEMENT_DOMAIN_LIST);
		XmlBuilder.appendTagEnd(buf, Contacts.ELEMENT_NAME);
		return buf.toString();
	}

	/**
	 * Reads the domains of a server_domain element; the parser stands on its start tag and is
	 * left on its end tag. A domain without a name shows its domain.
	 */
	public static List<ServerDomainName> parseDomainList(XmlPullParser parser) throws Exception {
		List<ServerDomainName> list = new ArrayList<ServerDomainName>();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG && ELEMENT_DOMAIN.equals(name)) {
				String displayName = parser.getAttributeValue("", "name");
				String domain = parser.nextText().trim();
				list.add(new ServerDomainName(domain, displayName == null || displayName.length() == 0
						? domain : displayName));
			} else if (eventType == XmlPullParser.END_TAG && ELEMENT_DOMAIN_LIST.equals(name)) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return list;
	}
}
