package com.bw.asmack.UC;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

/**
 * Message that carries files inline (the voice message: file name plus its Base64 data) in a
 * <VoiceInfo xmlns="acroUC:group:voice"> extension, built by OutLineVoiceMsgProvider. The
 * extension is added once files are set, so a plain text message goes out without it.
 */
public class OutLineSendMessage extends Message {

	private OutLineVoiceMsgProvider voiceInfo = new OutLineVoiceMsgProvider();

	public OutLineSendMessage() {
		super();
	}

	public OutLineSendMessage(String to, Message.Type type) {
		super(to, type);
	}

	/**
	 * chat for a single peer, groupchat for a room.
	 */
	public void SetOutLineMessageType(Message.Type type) {
		setType(type);
	}

	/**
	 * Names of the files, in the order they are written.
	 */
	public void setFileName(List<String> fileName) {
		voiceInfo.setFileName(fileName);
		addVoiceInfo();
	}

	/**
	 * Data of each file, keyed by its name.
	 */
	public void setFilePath(Map<String, String> filePath) {
		voiceInfo.setFilePath(filePath);
		addVoiceInfo();
	}

	private void addVoiceInfo() {
		if (getExtension(OutLineVoiceMsgProvider.ELEMENT_NAME, OutLineVoiceMsgProvider.NAMESPACE) == null) {
			addExtension(voiceInfo);
		}
	}
}
