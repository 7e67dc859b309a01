/*
 * Builds the XMPP IQ that asks the server to add one call record and reads the reply. The setters
 * fill the record fields, which getChildElementXML writes as attributes of an empty history
 * element inside call_record in the com.iq.record namespace. The nested Provider walks parser
 * events until the closing call_record tag and, for a history element whose msg_type is
 * call_record_add, stores the id or error_code found in its first child.
 */
package com.fenvero.acrophone.callhistory;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AddRecordIQ extends IQ {
	public static final String MSG_TYPE = "call_record_add";
	public static final String ELEMENT_NAME = "call_record";
	public static final String NAMESPACE = "com.iq.record";

	private String mId;
	private String mErrorCode;

	private int mTryTime;
	private String mRemoteParty;
	private int mMediaType;
	private int mStatus;
	private int mSeen;
	private String mEventDateTime;
	private String mStartTime;
	private String mEndTime;

	public String getId() {
		return mId;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public void setErrorCode(String errorCode) {
		this.mErrorCode = errorCode;
	}

	public void setTryTime(int tryTime) {
		mTryTime = tryTime;
	}

	public void setRemoteParty(String remoteParty) {
		this.mRemoteParty = remoteParty;
	}

	public void setMediaType(int mediaType) {
		this.mMediaType = mediaType;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public void setSeen(int seen) {
		this.mSeen = seen;
	}

	public void setEventDateTime(String eventDateTime) {
		this.mEventDateTime = eventDateTime;
	}

	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		// Output so far is <call_record xmlns="com.iq.record">; the history start is then opened
		// by hand.
		XmlBuilder.appendTagStart(buf, ELEMENT_NAME, "xmlns", NAMESPACE);
		XmlBuilder.appendMarkLeft(buf);
		buf.append("history");
		XmlBuilder.appendAttribute(buf, "msg_type", MSG_TYPE);
		// Ints become text with + "", so an unset int is sent as 0; an unset string field is sent
		// as the text "null".
		XmlBuilder.appendAttribute(buf, "tryTime", mTryTime + "");
		XmlBuilder.appendAttribute(buf, "remoteParty", mRemoteParty);
		XmlBuilder.appendAttribute(buf, "mediaType", mMediaType + "");
		XmlBuilder.appendAttribute(buf, "status ", mStatus + "");
		XmlBuilder.appendAttribute(buf, "seen", mSeen + "");
		XmlBuilder.appendAttribute(buf, "eventDateTime", mEventDateTime + "");
		XmlBuilder.appendAttribute(buf, "startTime", mStartTime + "");
		XmlBuilder.appendAttribute(buf, "endTime", mEndTime + "");
		// <history ... />
		XmlBuilder.appendMarkEnd(buf);
		XmlBuilder.appendMarkRight(buf);
		// Full result, e.g. <call_record xmlns="com.iq.record"><history msg_type="call_record_add"
		// tryTime="0" .../></call_record>.
		XmlBuilder.appendTagEnd(buf, ELEMENT_NAME);
		return buf.toString();
	}

	public static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			AddRecordIQ addCallrecord = new AddRecordIQ();

			boolean done = false;
			while (!done) {
				// getName is null for text events, but it is only compared inside the tag
				// branches, where it is set.
				int eventType = parser.next();
				String elementName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (elementName.equals("history")) {
						String msgType = parser.getAttributeValue("",
								"msg_type");
						if (MSG_TYPE.equals(msgType)) {
							// Only one event is advanced, so the id or error_code child must
							// directly follow the history start tag with no text between them.
							parser.next();
							elementName = parser.getName();
							if ("id".equals(elementName)) {
								// nextText leaves the parser on the child's end tag, which the
								// loop then passes over.
								String id = parser.nextText();
								addCallrecord.setId(id);
							} else if ("error_code".equals(elementName)) {
								String errorCode = parser.nextText();
								addCallrecord.setErrorCode(errorCode);
							}
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (elementName.equals(ELEMENT_NAME)) {
						// Stopping at </call_record> leaves the parser on the end of the IQ child
						// element.
						done = true;
					}
				}
			}
			return addCallrecord;
		}
	}
}
