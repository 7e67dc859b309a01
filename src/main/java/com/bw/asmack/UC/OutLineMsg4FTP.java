package com.bw.asmack.UC;

import com.fenvero.acrophone.message.util.MessageUtil.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Message for a file already uploaded by FTP: it carries the file's name and FTP path instead of
 * its data. An image goes out in <ImgInfo xmlns="acroUC:group:img"> (ImageOutLineMsgProvider)
 * with a Base64 thumbnail, a voice file in <VoiceInfo xmlns="acroUC:group:voice">
 * (OutLineVoiceMsgProvider).
 */
public class OutLineMsg4FTP extends Message {

	private List<String> fileName = new ArrayList<String>();
	private Map<String, String> filePath = new HashMap<String, String>();
	private MessageType msgType = MessageType.image;
	private boolean original;
	private String originalSize;
	private String thumbnail;
	private PacketExtension info;

	public OutLineMsg4FTP() {
		super();
	}

	public OutLineMsg4FTP(String to, Message.Type type) {
		super(to, type);
	}

	/**
	 * chat for a single peer, groupchat for a room.
	 */
	public void SetOutLineMessageType(Message.Type type) {
		setType(type);
	}

	public void setFileName(List<String> fileName) {
		this.fileName = fileName;
	}

	/**
	 * FTP path of each file, keyed by its name.
	 */
	public void setFilePath(Map<String, String> filePath) {
		this.filePath = filePath;
	}

	public void setMsgType(MessageType msgType) {
		this.msgType = msgType;
	}

	/**
	 * Whether the image was sent uncompressed.
	 */
	public void setOriginal(boolean original) {
		this.original = original;
	}

	/**
	 * Byte count of the original image.
	 */
	public void setOriginalSize(String originalSize) {
		this.originalSize = originalSize;
	}

	/**
	 * Base64 thumbnail of the image.
	 */
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public String toXML() {
		// The extension is built from the values set last, so the packet can be changed and sent again.
		if (info != null) {
			removeExtension(info);
		}
		info = buildExtension();
		addExtension(info);
		return super.toXML();
	}

	/**
	 * The receiver stores IsOriginal as the image's file size and offers the original when it is
	 * not "0", so an original image sends its size and a compressed one "0".
	 */
	private PacketExtension buildExtension() {
		if (msgType == MessageType.voice) {
			OutLineVoiceMsgProvider voiceInfo = new OutLineVoiceMsgProvider();
			voiceInfo.setFileName(fileName);
			voiceInfo.setFilePath(filePath);
			return voiceInfo;
		}
		ImageOutLineMsgProvider imgInfo = new ImageOutLineMsgProvider();
		String name = fileName.isEmpty() ? null : fileName.get(0);
		imgInfo.setFileName(name);
		imgInfo.setFilePath(filePath.get(name));
		imgInfo.setIsOriginal(original ? originalSize : "0");
		imgInfo.setThumbnail(thumbnail);
		return imgInfo;
	}
}
