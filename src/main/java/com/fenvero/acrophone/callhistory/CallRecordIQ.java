/*
 * One XMPP IQ type serves every call-record operation, chosen by mMsgType, which must be set
 * before sending. getChildElementXML writes call_record in the com.iq.record namespace around a
 * history element whose attributes or children depend on that type. The nested Provider reads the
 * reply: the history msg_type, a single value from its first child, and each item start tag as a
 * CallRecord, then sorts the records newest first by event time. The same mutable fields hold both
 * request values and parsed reply values.
 */
package com.fenvero.acrophone.callhistory;

import com.fenvero.acrophone.callhistory.util.CallRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CallRecordIQ extends IQ {
    public static final String MSG_TYPE_ADD = "call_record_add";
    public static final String MSG_TYPE_DEL = "call_record_del";
    public static final String MSG_TYPE_EDIT = "call_record_edit";
    public static final String MSG_TYPE_QUERY = "call_record_query";
    public static final String MSG_TYPE_SET = "call_record_setting";
    public static final String MSG_TYPE_NEW_COUNT = "call_record_get_new_count";
    public static final String MSG_TYPE_QUERY_SYNC = "call_record_query_sync";

    public static final String ELEMENT_NAME = "call_record";
    public static final String NAMESPACE = "com.iq.record";

    /**
     * Starts empty rather than null, so the size check in parseIQ and the add calls work on a
     * fresh instance.
     */
    private List<CallRecord> mCallrecordList = new ArrayList<CallRecord>();

    /**
     * Sent as record_id for edit and delete, and filled from either id or record_id in a reply.
     */
    private String mId;
    private String mErrorCode;

    private int mTryTime;
    private String mRemoteParty;
    private int mMediaType;
    private int mStatus;
    /**
     * Written only by delete requests, and only when it equals 1.
     */
    private int mAll;
    private int mSeen;
    private String mEventDateTime;
    private String mStartTime;
    private String mEndTime;
    private String mItemCount;
    /**
     * Sent as an attribute for the new-count type and as a child element for the query type.
     */
    private String mMaxServerId;
    /**
     * Only the query-sync type writes this, as a sign_code child.
     */
    private String sign_code;
    /**
     * Filled from a reply's sync child; no request writes it.
     */
    public String sync;

    private String mMsgType;

    public List<CallRecord> getCallrecordList() {
        return mCallrecordList;
    }

    public void setCallrecordList(List<CallRecord> callrecordList) {
        this.mCallrecordList = callrecordList;
    }

    public String getmMaxServerId() {
        return mMaxServerId;
    }

    public void setmMaxServerId(String mMaxServerId) {
        this.mMaxServerId = mMaxServerId;
    }

    public String getmSignCode() {
        return sign_code;
    }

    public void setmSignCode(String mSignCode) {
        this.sign_code = mSignCode;
    }

    public String getmSync() {
        return sync;
    }

    public void setmSync(String mSync) {
        this.sync = mSync;
    }

    public String getMsgType() {
        return mMsgType;
    }

    public void setMsgType(String msgType) {
        this.mMsgType = msgType;
    }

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

    public void setAll(int all) {
        this.mAll = all;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getAll() {
        return mAll;
    }

    public String getItemCount() {
        return mItemCount;
    }

    public void setItemCount(String mItemCount) {
        this.mItemCount = mItemCount;
    }

    /**
     * Example: type call_record_edit with id "12" gives <call_record
     * xmlns="com.iq.record"><history msg_type="call_record_edit" record_id="12"/></call_record>.
     */
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        XmlBuilder.appendTagStart(buf, ELEMENT_NAME, "xmlns", NAMESPACE);
        XmlBuilder.appendMarkLeft(buf);
        buf.append("history");
        XmlBuilder.appendAttribute(buf, "msg_type", mMsgType);
        // A null or unlisted type adds nothing after msg_type, so the request is an empty history
        // carrying that type; null prints as "null".
        if (MSG_TYPE_ADD.equals(mMsgType)) {
            appendAddFields(buf);
        } else if (MSG_TYPE_DEL.equals(mMsgType)) {
            appendDelFields(buf);
        } else if (MSG_TYPE_EDIT.equals(mMsgType)) {
            XmlBuilder.appendAttribute(buf, "record_id", mId);
        } else if (MSG_TYPE_QUERY.equals(mMsgType)) {
            appendQueryFields(buf);
        } else if (MSG_TYPE_SET.equals(mMsgType)) {
            XmlBuilder.appendAttribute(buf, "item_count", mItemCount);
        } else if (MSG_TYPE_NEW_COUNT.equals(mMsgType)) {
            XmlBuilder.appendAttribute(buf, "max_id_server", mMaxServerId);
        } else if (MSG_TYPE_QUERY_SYNC.equals(mMsgType)) {
            appendIfsyncFields(buf);
        }
        // query types close <history> themselves
        if (!MSG_TYPE_QUERY_SYNC.equals(mMsgType) && !MSG_TYPE_QUERY.equals(mMsgType)) {
            // Query types have already written '>' and </history>, so adding "/>" here would leave
            // extra marks after their closed element.
            XmlBuilder.appendMarkEnd(buf);
            XmlBuilder.appendMarkRight(buf);
        }
        XmlBuilder.appendTagEnd(buf, ELEMENT_NAME);
        return buf.toString();
    }

    /**
     * Unset ints are sent as 0 and unset strings as the text "null".
     */
    private void appendAddFields(StringBuilder buf) {
        XmlBuilder.appendAttribute(buf, "tryTime", mTryTime + "");
        XmlBuilder.appendAttribute(buf, "remoteParty", mRemoteParty);
        XmlBuilder.appendAttribute(buf, "mediaType", mMediaType + "");
        XmlBuilder.appendAttribute(buf, "status ", mStatus + "");
        XmlBuilder.appendAttribute(buf, "seen", mSeen + "");
        XmlBuilder.appendAttribute(buf, "eventDateTime", mEventDateTime + "");
        XmlBuilder.appendAttribute(buf, "startTime", mStartTime + "");
        XmlBuilder.appendAttribute(buf, "endTime", mEndTime + "");
    }

    /**
     * Chooses one selector: a non-empty id wins; otherwise status 1, 2 or 4 is sent; otherwise all
     * is sent only when it is 1. E.g. id null, status 3, all 1 gives all="1"; with all 0 no
     * selector is written.
     */
    private void appendDelFields(StringBuilder buf) {
        if (null != mId && !"".equals(mId)) {
            XmlBuilder.appendAttribute(buf, "record_id", mId);
        } else {
            if (mStatus == CallHistoryConstant.DIALED_STATUS
                    || mStatus == CallHistoryConstant.RECEIVED_STATUS
                    || mStatus == 4) {
                XmlBuilder.appendAttribute(buf, "status", mStatus + "");
            } else {
                if (mAll == 1) {
                    XmlBuilder.appendAttribute(buf, "all", mAll + "");
                }
            }
        }
    }
    /**
     * Writes '>', a <sign_code> child and </history> when sign_code is non-empty, and otherwise
     * closes <history> as an empty tag.
     */
    private void appendIfsyncFields(StringBuilder buf) {
        if (null != sign_code && !"".equals(sign_code)) {
            XmlBuilder.appendMarkRight(buf);
            // With sign_code "abc" the tail is ><sign_code>abc</sign_code></history>.
            XmlBuilder.appendTag(buf,"sign_code",sign_code);
            XmlBuilder.appendTagEnd(buf, "history");
        } else {
            XmlBuilder.appendMarkEnd(buf);
            XmlBuilder.appendMarkRight(buf);
        }
    }
    /**
     * Closes the history start tag first so children can follow; e.g. max server id "30" gives
     * <history
     * msg_type="call_record_query"><max_id_server>30</max_id_server><page></page><count></count></history>,
     * and a null or empty id omits max_id_server.
     */
    private void appendQueryFields(StringBuilder buf) {
        XmlBuilder.appendMarkRight(buf);
        if (null != mMaxServerId && !"".equals(mMaxServerId)) {
            XmlBuilder.appendTag(buf,"max_id_server",mMaxServerId);
        }
        XmlBuilder.appendTag(buf,"page","");
        XmlBuilder.appendTag(buf,"count","");
        XmlBuilder.appendTagEnd(buf, "history");
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            CallRecordIQ callrecordIq = new CallRecordIQ();
            boolean done = false;
            // Runs until </call_record>; any other end tag, such as an item's, is passed over.
            while (!done) {
                int eventType = parser.next();
                String elementName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (elementName.equals("history")) {
                        String msgType = parser.getAttributeValue("", "msg_type");
                        // Any msg_type is stored, including null when the attribute is absent.
                        callrecordIq.setMsgType(msgType);
                        // Only one event is advanced, so the value child must directly follow
                        // <history>; elementName then holds that child's name, which is also
                        // tested for item below.
                        parser.next();
                        elementName = parser.getName();
                        if ("id".equals(elementName)) {
                            String id = parser.nextText();
                            callrecordIq.setId(id);
                        } else if ("error_code".equals(elementName)) {
                            String errorCode = parser.nextText();
                            callrecordIq.setErrorCode(errorCode);
                        } else if ("record_id".equals(elementName)) {
                            String id = parser.nextText();
                            callrecordIq.setId(id);
                        } else if ("status".equals(elementName)) {
                            String id = parser.nextText();
                            // Non-numeric text makes parseInt throw, and parseIQ passes the
                            // exception out.
                            callrecordIq.setStatus(Integer.parseInt(id));
                        } else if ("all".equals(elementName)) {
                            String id = parser.nextText();
                            callrecordIq.setAll(Integer.parseInt(id));
                        } else if ("item_count".equals(elementName)) {
                            String id = parser.nextText();
                            // item_count stays text, unlike status and all.
                            callrecordIq.setItemCount(id);
                        } else if ("sync".equals(elementName)) {
                            String sync = parser.nextText();
                            callrecordIq.setmSync(sync);
                        }
                    }
                    // The current start tag, or the first child read under <history>, is checked
                    // for <item>.
                    if ("item".equals(elementName)) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                        }
                        // A failure while building one item, such as fewer than nine attributes
                        // (getAttributeValue throws IndexOutOfBoundsException) or a non-numeric
                        // id, is printed and only that item is skipped.
                        try {
                            // item attributes are read by position
                            CallRecord callr = new CallRecord();
                            // Positions used: 0 record id (parsed as long), 1 remote party, 2
                            // media type, 3 status, 4 seen, 5 resource, 6 to 8 event, start and
                            // end time.
                            callr.setRecordid(Long.parseLong(parser.getAttributeValue(0)));
                            callr.setRemoteParty(parser.getAttributeValue(1));
                            callr.setStatus(parser.getAttributeValue(3));
                            callr.setMediaType(parser.getAttributeValue(2));
                            callr.setSeen((CallRecordDao.getseen(parser.getAttributeValue(4))));
                            callr.setResource(parser.getAttributeValue(5));
                            callr.setEventDateTime((CallRecordDao.getdaytime(parser.getAttributeValue(6))));
                            callr.setStartTime(CallRecordDao.getdaytime(parser.getAttributeValue(7)));
                            callr.setEndTime(CallRecordDao.getdaytime(parser.getAttributeValue(8)));
                            // Items are kept in document order here and reordered after the loop.
                            callrecordIq.getCallrecordList().add(callr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (elementName.equals(ELEMENT_NAME)) {
                        done = true;
                    }
                }
            }
            if (callrecordIq.getCallrecordList().size() > 0) {
                // newest first
                Comparator<CallRecord> comparator = new Comparator<CallRecord>() {
                    @Override
                    public int compare(CallRecord s1, CallRecord s2) {
                        Long time2 = s2.getEventDateTime();
                        Long time1 = s1.getEventDateTime();
                        // Comparing the second time to the first gives descending order; e.g.
                        // times 100, 300, 200 sort to 300, 200, 100.
                        return time2.compareTo(time1);
                    }
                };
                Collections.sort(callrecordIq.getCallrecordList(), comparator);
            }
            return callrecordIq;
        }
    }
}
