/*
 * IQ for cancelling an online file transfer identified by a stream id. Outgoing,
 * getChildElementXML writes a FileSendCancel element with the namespace and sid. Incoming, the
 * nested Provider reads the sid, finds the stored message for it, drops its file name from the
 * pending online-file and receive maps, marks the message receive_cancle and asks the message
 * manager to refresh the chat view.
 */
package com.bw.asmack.UC;

import android.text.TextUtils;

import com.bw.acrophone.Provider.XmlBuilder;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.fenvero.acrophone.message.util.MessageBuffer;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * @ClassName: FileTransCancleProvider
 * @Description: 取消文件发送
 */
public class FileTransCancleProvider extends IQ {

	public static final String ELEMENT_NAME = "FileSendCancel";

	public static final String NAMESPACE = "onlinefile.cancel.uc";

	private String streamId;
	private String resultType;

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public FileTransCancleProvider() {

	}

	public FileTransCancleProvider(String streamId) {
		this.streamId = streamId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		XmlBuilder.appendTagAndType(buf, ELEMENT_NAME, "xmlns", NAMESPACE,
				"sid", streamId);
		XmlBuilder.appendTagEnd(buf, ELEMENT_NAME);
		return buf.toString();
	}

	public static class Provider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			FileTransCancleProvider response = new FileTransCancleProvider();
			int eventType = parser.getEventType();
			String elementName = parser.getName();
			// Read at the parser's starting position, before any skipping, so it comes from
			// whatever element the provider was handed.
			response.setResultType(parser.getAttributeValue(null, "type"));
			// Advances until the FileSendCancel start tag; if the parser already sits on it, the
			// loop exits at once without moving.
			while (true) {
				if (eventType == XmlPullParser.START_TAG) {
					if (ELEMENT_NAME.equals(elementName)) {
						break;
					}
				}
				parser.next();
				eventType = parser.getEventType();
				elementName = parser.getName();
			}
			String id = parser.getAttributeValue(null, "sid");
			// An empty or missing sid leaves the response with a null stream id and touches no
			// stored data.
			if (!TextUtils.isEmpty(id)) {
				response.setStreamId(id);
				IMMessage msg = MessageDao.getInstance().getMessageByProtrait(id);
				if (msg != null) {
					// Entries are removed by the message's file name, not by the sid.
					ContacterManager.onLinewFile.remove(msg.getFileName());

					MessageBuffer.getInstance().getRecvFileMap()
							.remove(msg.getFileName());
					MessageDao.getInstance().updateMessageStatus(msg,
							"receive_cancle");
					XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.refreshChat);
				}
			}
			return response;
		}

	}

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

}
