/*
 * Appends XML pieces to a caller's StringBuilder: single marks, attributes, start and end tags and
 * text elements, escaping values on the way. Callers combine the marks where the tag helpers fall
 * short, e.g. appendMarkLeft, a name, attributes, then appendMarkEnd and appendMarkRight for an
 * empty element.
 */
package com.fenvero.acrophone.callhistory;

public class XmlBuilder {

	public static void appendMarkLeft(StringBuilder buf) {
		buf.append("<");
	}

	/**
	 * Example: name seen and value a"b give seen="a&quot;b". A null value is appended as the text
	 * "null".
	 */
	public static void appendAttribute(StringBuilder buf, String name,
			String value) {
		buf.append(" ").append(name).append("=\"").append(escape(value)).append("\"");
	}

	public static void appendMarkEnd(StringBuilder buf) {
		buf.append("/");
	}

	public static void appendMarkRight(StringBuilder buf) {
		buf.append(">");
	}

	public static void appendTagStart(StringBuilder buf, String name) {
		appendMarkLeft(buf);
		buf.append(name);
		appendMarkRight(buf);
	}

	/**
	 * E.g. name call_record, xmlns and com.iq.record give <call_record xmlns="com.iq.record">.
	 */
	public static void appendTagStart(StringBuilder buf, String name,
			String attrName, String attrValue) {
		appendMarkLeft(buf);
		buf.append(name);
		appendAttribute(buf, attrName, attrValue);
		appendMarkRight(buf);
	}

	public static void appendTagStart(StringBuilder buf, String name,
			String attrName1, String attrValue1, String attrName2,
			String attrValue2, String attrName3, String attrValue3) {
		appendMarkLeft(buf);
		buf.append(name);
		appendAttribute(buf, attrName1, attrValue1);
		appendAttribute(buf, attrName2, attrValue2);
		appendAttribute(buf, attrName3, attrValue3);
		appendMarkRight(buf);
	}

	// </name>
	public static void appendTagEnd(StringBuilder buf, String name) {
		appendMarkLeft(buf);
		appendMarkEnd(buf);
		buf.append(name);
		appendMarkRight(buf);
	}

	/**
	 * Name page with value null or "" gives <page></page>; a null value adds no text, while
	 * appendAttribute writes "null".
	 */
	public static void appendTag(StringBuilder buf, String name, String value) {
		appendTagStart(buf, name);
		if (value != null) {
			buf.append(escape(value));
		}
		appendTagEnd(buf, name);
	}

	// escapes XML special characters; null stays null
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		// Sized to the input and grown as entities lengthen it; e.g. a<b&c becomes a&lt;b&amp;c.
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
				break;
			}
		}
		return out.toString();
	}
}
