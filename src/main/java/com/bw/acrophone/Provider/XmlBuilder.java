/*
 * Static helpers that append XML markup onto a StringBuilder the caller supplies. The tag methods
 * combine the single-character mark helpers into opening tags, closing tags and whole elements.
 * Tag names, attribute values and element text are appended exactly as given. Nothing checks that
 * opening and closing tags match, so the caller must close each element it opens.
 */
package com.bw.acrophone.Provider;

import java.util.Iterator;
import java.util.Map;

public class XmlBuilder{
	public static void appendMarkLeft(StringBuilder builder) {
		builder.append("<");
	}

	/**
	 * Writes a leading space and then att='value' in single quotes; a null value becomes the text
	 * null through StringBuilder.append.
	 */
	public static void appendAttribute(StringBuilder builder, String att, String value) {
		builder.append(" ");
		builder.append(att);
		builder.append("='");
		builder.append(value);
		builder.append("'");
	}

	public static void appendMarkEnd(StringBuilder builder) {
		builder.append("/");
	}

	public static void appendMarkRight(StringBuilder builder) {
		builder.append(">");
	}

	public static void appendTagStart(StringBuilder builder, String tag) {
		appendMarkLeft(builder);
		builder.append(tag);
		appendMarkRight(builder);
	}

	public static void appendTagStart(StringBuilder builder, String tag, String att,String value) {
		appendMarkLeft(builder);
		builder.append(tag);
		appendAttribute(builder, att, value);
		appendMarkRight(builder);
	}

	public static void appendTagAndType(StringBuilder builder, String tag, String att,String value,String type,String typeValue) {
		appendMarkLeft(builder);
		builder.append(tag);
		appendAttribute(builder, att, value);
		appendAttribute(builder, type, typeValue);
		appendMarkRight(builder);
	}

	/**
	 * Attributes come out in the map's key iteration order, so their order depends on the Map
	 * implementation passed in. An empty map gives a bare opening tag.
	 */
	public static void appendTagAndAttr(StringBuilder builder, String tag, Map<String, String> map) {
		appendMarkLeft(builder);
		builder.append(tag);
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String type = iterator.next();
			builder.append(" " + type + "='" + map.get(type) + "'");
		}
		appendMarkRight(builder);
	}

	/**
	 * Produces a closing tag by putting the slash right after the left mark.
	 */
	public static void appendTagEnd(StringBuilder builder, String tag) {
		appendMarkLeft(builder);
		appendMarkEnd(builder);
		builder.append(tag);
		appendMarkRight(builder);
	}

	/**
	 * A null value gives an empty element with open and close tags and no text between them,
	 * rather than the word null.
	 */
	public static void appendTag(StringBuilder builder, String tag, String value) {
		appendTagStart(builder, tag);
		if (value != null)
			builder.append(value);
		appendTagEnd(builder, tag);
	}

	/**
	 * The boolean is written as the text true or false.
	 */
	public static void appendTag(StringBuilder builder, String tag, boolean value) {
		appendTagStart(builder, tag);
		builder.append(value);
		appendTagEnd(builder, tag);
	}
}
