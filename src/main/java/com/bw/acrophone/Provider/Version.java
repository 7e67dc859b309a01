/*
 * Models the version query IQ. getChildElementXML builds the outgoing request naming the Android
 * app type. The nested Provider turns the reply into a Version by walking the parser until the
 * closing version tag. Each child element name is looked up in fieldNameMap to get a FieldName,
 * and the switch passes the element's text to the matching setter; names not in the map become
 * otherFieldName and are skipped. parseXMLFtpInfo is a separate static reader that stores FTP
 * connection values in Constants fields instead of in an instance.
 */
package com.bw.acrophone.Provider;

import android.util.Log;

import com.bw.acrophone.Utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Version extends IQ {
	public static final String XML_NAMESPACE_TAG = "xmlns";
	public static final String APP_TYPE = "android";
	public static final String APP_TYPE_TAG = "app_type";

	public static final String ELEMENT_NAME = "version";
	public static final String NAMESPACE = "com.iq.version";
	public static final String VERSION_TAG = "version";
	public static final String ANDROID_VERSION_TAG = "android-version";
	public static final String ANDROID_SIZE_TAG = "android-size";
	public static final String FIX_CONTENT_TAG = "fix-content";
	public static final String ADD_CONTENT_TAG = "add-content";
	public static final String FILE_NAME_TAG = "android-path";
	
	public static final String UPDATE_IS_MANDATORY  ="update-is-mandatory";

	private String mAndroidVersionName;
	/**
	 * The Provider never sets this field, so after parsing it stays 0 unless setAndroidVersionCode
	 * is called.
	 */
	private int mAndroidVersionCode;
	private String mAndroidSize;
	private String mFilename;
	private String mFixContent;
	private String mAddContent;

	/** 取得android客户端此次的新版本文件大小 */
	public String getAndroidSize() {
		return mAndroidSize;
	}

	/** 取得android客户端此次的新版本名 */
	public String getAndroidVersionName() {
		return mAndroidVersionName;
	}
	
	/** 设置android客户端此次的新版本名 */
	public void setAndroidVersionName(String androidVersionName){
		this.mAndroidVersionName = androidVersionName;
	}

	/** 取得android客户端此次的新版本号 */
	public int getAndroidVersionCode() {
		return mAndroidVersionCode;
	}
	
	/** 设置android客户端此次的新版本号 */
	public void setAndroidVersionCode(int androidVersionCode) {
		this.mAndroidVersionCode = androidVersionCode;
	}

	/** 设置android客户端此次的新版本文件大小 */
	public void setAndroidSize(String androidSize) {
		this.mAndroidSize = androidSize;
	}

	/** 取得android客户端此次的新版本修改内容 */
	public String getFixContent() {
		return mFixContent;
	}

	/** 设置android客户端此次的新版本修改内容 */
	public void setFixContent(String fixContent) {
		this.mFixContent = fixContent;
	}

	/** 取得android客户端此次的新版本增加内容 */
	public String getAddContent() {
		return mAddContent;
	}

	/** 设置android客户端此次的新版本增加内容 */
	public void setAddContent(String addContent) {
		this.mAddContent = addContent;
	}

	/** 取得android客户端此次的新版本文件名 */
	public String getFilename() {
		return mFilename;
	}

	/** 设置android客户端此次的新版本文件名 */
	public void setFilename(String filename) {
		this.mFilename = filename;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		// Builds a version element whose namespace tag and value go to appendTagStart, with a
		// single app_type child holding "android", closed by appendTagEnd.
		XmlBuilder.appendTagStart(buf, VERSION_TAG, XML_NAMESPACE_TAG, NAMESPACE);

		XmlBuilder.appendTag(buf, APP_TYPE_TAG, APP_TYPE);

		XmlBuilder.appendTagEnd(buf, VERSION_TAG);

		return buf.toString();
	}

	/**
	 * 解析FTP信息
	 * 
	 * @param parser
	 * @param endName
	 * @throws Exception
	 */
	public static void parseXMLFtpInfo(XmlPullParser parser, String endName) throws Exception {

		// Values go into shared static Constants fields, so each call overwrites those from
		// earlier calls, and an element that is absent leaves the old value in place. Reading
		// stops at the first end tag named endName.
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				if(elementName.equals("ip")) {
					Constants.FtpInfoIp = parser.nextText();
				} else if(elementName.equals("outerIp")){
					Constants.FtpInfoOuterIp = parser.nextText();
				}else if(elementName.equals("port")) {
					Constants.FtpInfoPort = parser.nextText();
				}else if(elementName.equals("username")) {
					Constants.FtpInfoUsername = parser.nextText();
				}else if(elementName.equals("password")) {
					Constants.FtpInfoPassword = parser.nextText();
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (elementName.equals(endName)) {
					done = true;
				}
			}
		}
	}

	public static class Provider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			boolean done = false;
			// A new Version is built for each reply, so nothing carries over between IQs.
			Version version = new Version();

			while (!done) {
				int eventType = parser.next();
				String elementName = parser.getName();
				Log.v("Contacts parseIQ", "eventType = " + eventType + ",elementName=" + elementName);
				if (eventType == XmlPullParser.START_TAG) {
					// The map returns null for an unknown name. It is replaced with otherFieldName
					// because a switch on a null enum throws NullPointerException.
					FieldName fieldName = fieldNameMap.get(elementName);
					if(fieldName == null){
						fieldName = FieldName.otherFieldName;
					}
					switch (fieldName) {
					case androidVersionFieldName:
						String versionNameString = parser.nextText();
						version.setAndroidVersionName(versionNameString);
						break;
					case androidSizeFieldName:
						version.setAndroidSize(parser.nextText());
						break;
					case fixContentFieldName:
						version.setFixContent(parser.nextText());
						break;
					case addContentFieldName:
						version.setAddContent(parser.nextText());
						break;
					case androidFilename:
						version.setFilename(parser.nextText());
						break;
					default:
						break;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Child end tags consumed by nextText never arrive here. Any other end tag,
					// such as that of an unknown child, passes unless it is named version, which
					// ends the loop even if nested.
					if (elementName.equals(VERSION_TAG)) {
						done = true;
					}
				}
			}
			Log.d("VersionProvider", "收到返回");
			return version;
		}
	}

	/**
	 * The keys are the same strings as ANDROID_VERSION_TAG, ANDROID_SIZE_TAG, FIX_CONTENT_TAG,
	 * ADD_CONTENT_TAG and FILE_NAME_TAG. Changing a constant without the matching key, or the
	 * reverse, stops that element from being parsed.
	 */
	public static Map<String, FieldName> fieldNameMap = new HashMap<String, FieldName>();
	static{
		fieldNameMap.put("android-version", FieldName.androidVersionFieldName);
		fieldNameMap.put("android-size", FieldName.androidSizeFieldName);
		fieldNameMap.put("fix-content", FieldName.fixContentFieldName);
		fieldNameMap.put("add-content", FieldName.addContentFieldName);
		fieldNameMap.put("android-path", FieldName.androidFilename);
	}
	
	/** 解析时使用的字段枚举 */
	public static enum FieldName {
		/**
		 * otherFieldName has no map entry; it only stands in for names the map does not know.
		 */
		androidVersionFieldName, androidSizeFieldName, fixContentFieldName, addContentFieldName, androidFilename,otherFieldName
	}
}
