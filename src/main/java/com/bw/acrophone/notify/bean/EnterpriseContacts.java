/*
 * Holds one contact's fields as mutable strings and converts them between XML and Java. parser
 * reads a pull-parser stream until the closing "result" tag and copies the text of each known
 * child element into a new instance. toXML writes only the contact fields back out, escaping each
 * value. toString puts the response status in front of that XML. An instance shares no state, so
 * the only ordering rule is to set values before calling toXML.
 */
package com.bw.acrophone.notify.bean;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * An enterprise contact of the UUM: its id, name, UC number, organization and phone numbers,
 * e-mail and fax. getEnterpriseContactsById answers with a "result" element holding these
 * values as child elements of the same names ({@link #parser}); updateEnterpriseContacts takes
 * them inside an "enterpriseContacts" element ({@link #toXML()}).
 */
public class EnterpriseContacts {
	public static final String ELEMENT_NAME = "result";
	public static final String XML_ELEMENT_NAME = "enterpriseContacts";

	/**
	 * state, errorCode and errorMessage come only from a parsed response, and toXML never writes
	 * them.
	 */
	private String state;
	private String errorCode;
	private String errorMessage;
	private String id;
	private String name;
	private String UCId;
	private String organizationId;
	private String officetel;
	private String mobile1;
	private String mobile2;
	private String email;
	private String fax;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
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

	public String getUCId() {
		return UCId;
	}

	public void setUCId(String UCId) {
		this.UCId = UCId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getOfficetel() {
		return officetel;
	}

	public void setOfficetel(String officetel) {
		this.officetel = officetel;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	/**
	 * Reads a result document; elements not listed are skipped, values absent stay null.
	 */
	public static EnterpriseContacts parser(InputStream is) throws Exception {
		EnterpriseContacts contacts = new EnterpriseContacts();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		// Moves off START_DOCUMENT to the first real event, so the loop's checks start at the root
		// element.
		parser.next();
		// Stops at the end of the document or at the first closing "result" tag, whichever comes
		// first. Nothing after that closing tag is read.
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT
				&& (parser.getEventType() != XmlPullParser.END_TAG || !ELEMENT_NAME.equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// nextText returns the element's text and leaves the parser on that element's
				// END_TAG. If the element holds child elements, nextText throws and the exception
				// leaves this method. When a name appears twice, the later value wins.
				if ("state".equals(name)) {
					contacts.setState(parser.nextText());
				}				 else if ("errorCode".equals(name)) {
					contacts.setErrorCode(parser.nextText());
				}				 else if ("errorMessage".equals(name)) {
					contacts.setErrorMessage(parser.nextText());
				}				 else if ("id".equals(name)) {
					contacts.setId(parser.nextText());
				}				 else if ("name".equals(name)) {
					contacts.setName(parser.nextText());
				}				 else if ("UCId".equals(name)) {
					contacts.setUCId(parser.nextText());
				}				 else if ("organizationId".equals(name)) {
					contacts.setOrganizationId(parser.nextText());
				}				 else if ("officetel".equals(name)) {
					contacts.setOfficetel(parser.nextText());
				}				 else if ("mobile1".equals(name)) {
					contacts.setMobile1(parser.nextText());
				}				 else if ("mobile2".equals(name)) {
					contacts.setMobile2(parser.nextText());
				}				 else if ("email".equals(name)) {
					contacts.setEmail(parser.nextText());
				}				 else if ("fax".equals(name)) {
					contacts.setFax(parser.nextText());
				}
			}
			// Advances one event; after a nextText call this steps off the value element's
			// END_TAG.
			parser.next();
		}
		return contacts;
	}

	private static void appendElement(StringBuilder sb, String tag, String value) {
		// A null value writes nothing, while an empty string still writes an empty pair such as
		// <fax></fax>.
		if (value != null) {
			// The ampersand is replaced first, because doing it later would turn the "&" of an
			// added "&lt;" into "&amp;lt;". For example, "A&B<C" becomes "A&amp;B&lt;C".
			sb.append('<').append(tag).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(tag).append('>');
		}
	}

	/**
	 * The contact as the XML that updateEnterpriseContacts takes; values not set are left out.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// Elements always follow this fixed order. A contact with only id "7" set gives
		// <enterpriseContacts><id>7</id></enterpriseContacts>.
		sb.append('<').append(XML_ELEMENT_NAME).append('>');
		appendElement(sb, "id", id);
		appendElement(sb, "name", name);
		appendElement(sb, "UCId", UCId);
		appendElement(sb, "organizationId", organizationId);
		appendElement(sb, "officetel", officetel);
		appendElement(sb, "mobile1", mobile1);
		appendElement(sb, "mobile2", mobile2);
		appendElement(sb, "email", email);
		appendElement(sb, "fax", fax);
		sb.append("</").append(XML_ELEMENT_NAME).append('>');
		return sb.toString();
	}

	@Override
	public String toString() {
		// errorMessage is not printed here; the contact fields appear exactly as toXML renders
		// them.
		return "EnterpriseContacts{state=" + state + ", errorCode=" + errorCode + ", " + toXML() + "}";
	}
}
