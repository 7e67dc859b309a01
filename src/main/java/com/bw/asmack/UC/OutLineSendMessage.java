package com.bw.asmack.UC;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

/**
 * Message that carries files inline (the voice message: file name plus its Base64 data) in a
 * <VoiceInfo xmlns="acroUC:group:voice"> extension, built by OutLineVoiceMsgProvider.
 */
public class OutLineSendMessage extends Message {

	private OutLineVoiceMsgProvider voiceInfo = new OutLineVoiceMsgProvider();

	public OutLineSendMessage() {
		super();
		addExtension(voiceInfo);
	}

	public OutLineSendMessage(String to, Message.Type type) {
		super(to, type);
		addExtension(voiceInfo);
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
	}

	/**
	 * Data of each file, keyed by its name.
	 */
	public void setFilePath(Map<String, String> filePath) {
		voiceInfo.setFilePath(filePath);
	}
}
