/*
 * Static helpers that append XML tag pieces to a caller's StringBuilder. The tag builders join the
 * bracket, slash and attribute pieces in order. Attribute values are appended as given, without
 * escaping.
 */
package com.bw.asmack.UC;

public class XmlBuilderForUC {
	public static void appendMarkLeft(StringBuilder builder) {
		builder.append("<");
	}
	
	public static void appendNext(StringBuilder builder,String tag) {
		builder.append(" " + tag);
	}
	
	/**
	 * Writes a leading space, the name and a double-quoted value, for example att x and value 1
	 * append x="1" with a leading space.
	 */
	public static void appendAttribute(StringBuilder builder,String att,String value) {
		builder.append(" ");
		builder.append(att);
		builder.append("=\"");
		builder.append(value);
		builder.append("\"");
	}
	
	public static void appendMarkEnd(StringBuilder builder) {
		builder.append("/");
	}
	
	public static void appendMarkRight(StringBuilder builder) {
		builder.append(">");
	}
	
	/**
	 * Example: tag offline_file with xmlns and com.file.offline appends <offline_file
	 * xmlns="com.file.offline">, with no slash, so a matching appendTagEnd is needed.
	 */
	public static void appendTagStart(StringBuilder builder,String tag,String att,String value) {
		appendMarkLeft(builder);
		builder.append(tag);
		appendAttribute(builder,att,value);
		appendMarkRight(builder);
	}
	
	
	public static void appendTagStartNew(StringBuilder builder,String tag,String att,String value,String type,String typeValue) {
		appendMarkLeft(builder);
		builder.append(tag);
		appendAttribute(builder,att,value);
		appendAttribute(builder,type,typeValue);
		appendMarkRight(builder);
	}
	
	public static void appendTagEnd(StringBuilder builder,String tag) {
		appendMarkLeft(builder);
		appendMarkEnd(builder);
		builder.append(tag);
		appendMarkRight(builder);
	}
	
	/**
	 * Writes a self-closing tag with one attribute, such as <tag a="v"/>.
	 */
	public static void appendTagCenter(StringBuilder builder,String tag,String att,String value) {
		appendMarkLeft(builder);
		builder.append(tag);
		appendAttribute(builder,att,value);
		appendMarkEnd(builder);
		appendMarkRight(builder);
	}
	
	public static void appendTwoTag(StringBuilder builder,String tag,String att1,String att2,String value1,String value2) {
		appendMarkLeft(builder);
		builder.append(tag);
		appendAttribute(builder,att1,value1);
		appendAttribute(builder,att2,value2);
		appendMarkEnd(builder);
		appendMarkRight(builder);
	}
	
	/**
	 * Builds <tag><child a1="v1" a2="v2"/></tag>. The first attribute is always written, and the
	 * second and third are skipped when either their name or their value is null.
	 */
	public static void appendWithChild(StringBuilder builder, String tag, String child, String att1, String att2, String att3, String value1, String value2, String value3) {
		appendMarkLeft(builder);
		builder.append(tag);
		appendMarkRight(builder);
		
		appendMarkLeft(builder);
		builder.append(child);
		appendAttribute(builder, att1, value1);
		if (att2 != null && value2 != null)
			appendAttribute(builder, att2, value2);
		if (att3 != null && value3 != null)
			appendAttribute(builder, att3, value3);
		appendMarkEnd(builder);
		appendMarkRight(builder);		
		
		appendMarkLeft(builder);
		appendMarkEnd(builder);
		builder.append(tag);
		appendMarkRight(builder);
	}
	
}
