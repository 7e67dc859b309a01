/*
 * Requests a page of chat history and turns the reply into ChatRecord objects. getChildElementXML
 * writes the query fields as child tags of one item element. ChatProvider collects the reply's
 * item elements into a local list, then walks that list backwards, splitting image messages into
 * separate text and picture records, and appends the results to the static chatrecord_list. The
 * returned IQ carries only the server error code, so callers read the records from that shared
 * list.
 */
package com.fenvero.acrophone.chat;

import android.util.Log;

import com.fenvero.acrophone.callhistory.XmlBuilder;
import com.fenvero.acrophone.message.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatRecordIQ extends IQ {
	private String messagetype;
	public String getmErrorCode() {
		return mErrorCode;
	}
	public void setmErrorCode(String mErrorCode) {
		this.mErrorCode = mErrorCode;
	}

	private String remoteParty;
	private String fromTime;
	private String toTime;
	private String keyWord;
	private String page;
	private String count;	
	private String mErrorCode;
	/**
	 * 消息类型
	 */
	public String getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}
	
	/**
	 * 对端帐号
	 */
	public String getRemoteParty() {
		return remoteParty;
	}

	public void setRemoteParty(String remoteParty) {
		this.remoteParty = remoteParty;
	}	

	/**
	 * 起始时间
	 */
	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyword(String keyword) {
		this.keyWord = keyword;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "uc:history:chat:record";
	/**
	 * Shared by every instance and every parse. ChatProvider fills it in reverse arrival order and
	 * only ever appends to it in this file.
	 */
	public static List<ChatRecord> chatrecord_list = new ArrayList<ChatRecord>();

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		XmlBuilder.appendTagStart(buf, "query", "xmlns", ChatRecordIQ.NAMESPACE);
		XmlBuilder.appendTagStart(buf, "item");
		XmlBuilder.appendTag(buf, "type",messagetype);
		XmlBuilder.appendTag(buf, "remoteParty", remoteParty);
		XmlBuilder.appendTag(buf, "fromTime", fromTime);
		XmlBuilder.appendTag(buf, "toTime", toTime);
		XmlBuilder.appendTag(buf, "keyWord", keyWord);
		XmlBuilder.appendTag(buf, "page",page);
		XmlBuilder.appendTag(buf, "count", count);
		XmlBuilder.appendTagEnd(buf, "item");
		XmlBuilder.appendTagEnd(buf, "query");
		Log.v("janedoe", buf.toString());
		return buf.toString();
	}

	public static class ChatProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {

			ChatRecordIQ chatrecord_iq = new ChatRecordIQ();
			ChatRecord chatrecord;
			List<ChatRecord> parsedRecords = new ArrayList<ChatRecord>();
			int eventType;
			String elementName;
			boolean done=false;
			while(!done){
			// A fresh record is created on every pull event, so a record survives only if the same
			// iteration reaches the add below.
			chatrecord = new ChatRecord();
			eventType = parser.next();
			elementName = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				// An error_code element anywhere in the reply stores its text on the returned IQ,
				// and parsing then carries on.
				if("error_code".equals(elementName)){
					chatrecord_iq.setmErrorCode(parser.nextText());
					Log.v("janedoe","服务器返回错误码");
				}
				if ("item".equals(elementName)) {
					Log.v("janedoe", "已经执行到item");
					// Only items with more than three attributes become records; the others are
					// logged and skipped.
					if (parser.getAttributeCount() > 3) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							Log.v("janedoe", parser.getAttributeValue(i));
						}
						chatrecord.setMsgID(parser.getAttributeValue(null, "id"));																																	
						chatrecord.setMsgFrom(parser.getAttributeValue(null,"from"));
						chatrecord.setMsgTo(parser.getAttributeValue(null,"to"));
						chatrecord.setType(Integer.parseInt(parser.getAttributeValue(null, "type")));
						chatrecord.setTime(parser.getAttributeValue(null,"time"));
					} else {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							Log.v("johndoe", parser.getAttributeValue(i));
						}
						continue;
					}

					// Advances exactly one event. The content is read only when that event is the
					// message element, and it is taken from that element's first attribute.
					eventType = parser.next();
					elementName = parser.getName();
					if ("message".equals(elementName)) {
						Log.v("janedoe", "已经执行到message");
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							Log.v("janedoe", parser.getAttributeValue(i));
						}
						if (chatrecord.getType() == 1) {
							
						}
						chatrecord.setMsgContent(parser.getAttributeValue(0));
					}
					// Records whose trimmed content is only the voice or image placeholder text
					// are dropped.
					if(chatrecord.getMsgContent().trim().equals("[语音]")||chatrecord.getMsgContent().trim().equals("[图片]")){
						continue;
					}
					else{
					parsedRecords.add(chatrecord);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (elementName.equals("query")) {
					break;
				}
			}
			

			}
			
			// Walking from the last parsed record to the first means chatrecord_list receives the
			// records in reverse of the order the server sent them.
			for (int i = parsedRecords.size()-1; i >= 0; i--) {

				// A type 1 record is split into pieces. Consecutive text and emoticon pieces merge
				// into one type 0 record, and each picture piece becomes its own type 1 record,
				// with id, sender, receiver and time copied from the source.
				if (parsedRecords.get(i).getType() == 1) {// 图片信息，需要拆分处理
					String picMsgContent = "";
					String content = parsedRecords.get(i).getMsgContent();
					List<String> contentArr = MessageUtil.splitImageMessage(content);
					boolean bPicMsg = false;
					for (String item : contentArr) {
						if (MessageUtil.isEmoStr(item)) {
							// Emoticon pieces stay in the pending text, each followed by the same
							// "<B%~" terminator that picture content ends with.
							picMsgContent += item + "<B%~";
							bPicMsg = false;
						} else if (MessageUtil.isPicStr(item)) {
							// Text gathered before a picture is flushed as its own record first,
							// so the output keeps the order text, then picture.
							if (picMsgContent != "") {
								ChatRecord textRecord = new ChatRecord();
								textRecord.setMsgID(parsedRecords.get(i).getMsgID());
								textRecord.setMsgFrom(parsedRecords.get(i).getMsgFrom());
								textRecord.setMsgTo(parsedRecords.get(i).getMsgTo());
								textRecord.setTime(parsedRecords.get(i).getTime());
								textRecord.setType(0);
								textRecord.setMsgContent(picMsgContent);
								chatrecord_list.add(textRecord);
							}
							ChatRecord pictureRecord = new ChatRecord();
							pictureRecord.setMsgID(parsedRecords.get(i).getMsgID());
							pictureRecord.setMsgFrom(parsedRecords.get(i).getMsgFrom());
							pictureRecord.setMsgTo(parsedRecords.get(i).getMsgTo());
							pictureRecord.setTime(parsedRecords.get(i).getTime());
							pictureRecord.setType(1);
							pictureRecord.setMsgContent("/~#>" + MessageUtil.getPicName(item) + "<B%~");

							chatrecord_list.add(pictureRecord);
							bPicMsg = true;
							picMsgContent = "";
						} else {
							picMsgContent += item;
							bPicMsg = false;
						}
					}
					// Adds the text left after the last picture. For example, pieces [text,
					// picture, emoticon] yield a text record, a picture record and an emoticon
					// record. If the last piece is a picture, nothing more is added, and an empty
					// piece list yields one record with empty content.
					if (!bPicMsg) {
						ChatRecord textRecord = new ChatRecord();
						textRecord.setMsgFrom(parsedRecords.get(i).getMsgFrom());
						textRecord.setMsgID(parsedRecords.get(i).getMsgID());
						textRecord.setMsgTo(parsedRecords.get(i).getMsgTo());
						textRecord.setTime(parsedRecords.get(i).getTime());
						textRecord.setType(0);
						textRecord.setMsgContent(picMsgContent);
						chatrecord_list.add(textRecord);
					}
				} else {
					chatrecord_list.add(parsedRecords.get(i));

				}

			}
			return chatrecord_iq;
		}

	}
}
