package com.fenvero.acrophone.xmpp.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * 手机信息附加: tells the server which phone the user is logged in on (model, IMEI) and how to reach
 * it by push (push token and push type), sent after the initial presence.
 *
 */
public class PhoneInfoExtension implements PacketExtension {
	public final static String ELEMENT_NAME = "phoneInfo";
	public final static String NAMESPACE = "com.fenvero.acrophone.phone";

	private String model;
	private String imei;
	private String token;
	private int pushType;

	public void setModel(String model) {
		this.model = model;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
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
		sb.append("<").append(ELEMENT_NAME).append(" xmlns").append("=\"").append(NAMESPACE).append("\">");
		sb.append("<model>").append(StringUtils.escapeForXML(model)).append("</model>");
		sb.append("<imei>").append(StringUtils.escapeForXML(imei)).append("</imei>");
		sb.append("<token>").append(StringUtils.escapeForXML(token)).append("</token>");
		sb.append("<pushType>").append(pushType).append("</pushType>");
		sb.append("</").append(ELEMENT_NAME).append(">");
		return sb.toString();
	}
}
