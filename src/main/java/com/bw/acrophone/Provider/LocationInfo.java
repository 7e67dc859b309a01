package com.bw.acrophone.Provider;

import org.jivesoftware.smack.packet.IQ;

/**
 * The location IQ: a "location" element in namespace com.iq.location whose msg_type says what it
 * does. "location_info_upload" reports a position (acquisition time, provider, longitude,
 * latitude, accuracy, report type, jid, user id); "query_others_location" asks for the positions
 * of others (query type, others, nearby range). Only the values set are sent.
 */
public class LocationInfo extends IQ {
	public static final String ELEMENT_NAME = "location";
	public static final String NAMESPACE = "com.iq.location";

	private String mMsgType;
	private String mAcquisitionTime;
	private String mProvider;
	private String mLongitude;
	private String mLatitude;
	private String mAccuracy;
	private String mReportType;
	private String mJid;
	private String mUserId;
	private String mQueryType;
	private String mOthers;
	private String mNearby;

	public static final String MSG_TYPE_QUERY_OTHERS = "query_others_location";

	public LocationInfo() {
		setType(IQ.Type.SET);
	}

	/**
	 * A query is a get, anything else (an upload) a set.
	 */
	public void setMsgType(String msgType) {
		mMsgType = msgType;
		setType(MSG_TYPE_QUERY_OTHERS.equals(msgType) ? IQ.Type.GET : IQ.Type.SET);
	}

	public void setAcquisitionTime(String acquisitionTime) {
		mAcquisitionTime = acquisitionTime;
	}

	public void setProvider(String provider) {
		mProvider = provider;
	}

	public void setLongitude(String longitude) {
		mLongitude = longitude;
	}

	public void setLatitude(String latitude) {
		mLatitude = latitude;
	}

	public void setAccuracy(String accuracy) {
		mAccuracy = accuracy;
	}

	public void setReportType(String reportType) {
		mReportType = reportType;
	}

	public void setJid(String jid) {
		mJid = jid;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public void setQueryType(String queryType) {
		mQueryType = queryType;
	}

	public void setOthers(String others) {
		mOthers = others;
	}

	public void setNearby(String nearby) {
		mNearby = nearby;
	}

	private static void appendIfSet(StringBuilder buf, String tag, String value) {
		if (value != null) {
			XmlBuilder.appendTag(buf, tag, value);
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\"");
		if (mMsgType != null) {
			buf.append(" msg_type=\"").append(mMsgType).append("\"");
		}
		buf.append(">");
		appendIfSet(buf, "acquisition_time", mAcquisitionTime);
		appendIfSet(buf, "provider", mProvider);
		appendIfSet(buf, "longitude", mLongitude);
		appendIfSet(buf, "latitude", mLatitude);
		appendIfSet(buf, "accuracy", mAccuracy);
		appendIfSet(buf, "report_type", mReportType);
		appendIfSet(buf, "jid", mJid);
		appendIfSet(buf, "user_id", mUserId);
		appendIfSet(buf, "query_type", mQueryType);
		appendIfSet(buf, "others", mOthers);
		appendIfSet(buf, "nearby", mNearby);
		XmlBuilder.appendTagEnd(buf, ELEMENT_NAME);
		return buf.toString();
	}
}
