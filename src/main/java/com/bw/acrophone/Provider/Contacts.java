package com.bw.acrophone.Provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts IQ: a "contacts" element in namespace com.contacts carrying a personal and/or an
 * enterprise part (each a {@link Contact} with its msg_type, e.g. personal_contact_add or
 * enterprise_contacts_query). A reply may also carry the list of server domains
 * (server_domain, see {@link ServerDomainName}) and the login rights (login_auth).
 */
public class Contacts extends IQ {
	public static final String ELEMENT_NAME = "contacts";
	public static final String NAMESPACE = "com.contacts";
	public static final String PERSONAL = "personal";
	public static final String ENTERPRISE = "enterprise";
	public static final String LOGIN_AUTH = "login_auth";

	/**
	 * Server domains from the last domain reply, replaced by each one.
	 */
	public static List<ServerDomainName> domain_list = new ArrayList<ServerDomainName>();

	public Contact personal;
	public Contact enterprise;

	public Contacts() {
		personal = new Contact();
		personal.tag = PERSONAL;
		enterprise = new Contact();
		enterprise.tag = ENTERPRISE;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		XmlBuilder.appendTagStart(buf, ELEMENT_NAME, "xmlns", NAMESPACE);
		buf.append(personal.toXML());
		buf.append(enterprise.toXML());
		XmlBuilder.appendTagEnd(buf, ELEMENT_NAME);
		return buf.toString();
	}

	/**
	 * Parses a contacts IQ: each part through {@link Contact#parseXML}, which also stores it, the
	 * domain list into {@link #domain_list} and the login rights into Constants.
	 */
	public static class Provider implements IQProvider {
		public Provider() {
		}

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			Contacts contacts = new Contacts();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				String name = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (PERSONAL.equals(name)) {
						contacts.personal.parseXML(parser);
					} else if (ENTERPRISE.equals(name)) {
						contacts.enterprise.parseXML(parser);
					} else if (ServerDomainName.ELEMENT_DOMAIN_LIST.equals(name)) {
						domain_list = ServerDomainName.parseDomainList(parser);
					} else if (LOGIN_AUTH.equals(name)) {
						Presence_ex.parseXMLLoginAuth(parser, LOGIN_AUTH);
					}
				} else if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(name)) {
					done = true;
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					done = true;
				}
			}
			return contacts;
		}
	}
}
