package com.fenvero.acrophone.xmpp.behavior;

import com.bw.asmack.im.comm.model.IMMessage;
import com.fenvero.acrophone.xmpp.SendResult;

/**
 * Send operations for one conversation. The factory keeps one instance and points it at a new
 * conversation through reSet instead of building a new one each time.
 */
public interface ISendMessageBehavior {

	/**
	 * @param content
	 *            消息内容
	 */
	public void sendAction(String content);

	/**
	 * @param to
	 *            接收方
	 * @param packetId
	 *            回执的消息packetId
	 * @param sendResult
	 *            初始发送状态：是否注册了真实Jid
	 *            处理是:xmpp还是sip发送：（xmpp消息通道正常sip优化）
	 */
	void sendAutoCallBackAction(String to, String packetId,
			SendResult sendResult);

	/**
	 * 移交状态信息到方法中
	 * 
	 * @param messageId
	 *            id
	 * @param status
	 *            原始状态
	 */
	public void sendCallBackAction(String messageId, int status);

	/**
	 * @param filePath
	 *            图片路径
	 * @param isCompressed
	 *            是否压缩图
	 */
	public void sendImageAction(String filePath, boolean isCompressed);

	/**
	 * @param filePath
	 *            图片路径
	 */
	public void sendImageAction(String filePath);

	/**
	 * @param filePath
	 *            视频地址
	 */
	public void sendVedioAction(String filePath);

	/**
	 * @param filePath
	 *            语音文件路径
	 * @param duration
	 *            持续时间
	 */
	public void sendVoiceAction(String filePath, int duration);

	/**
	 * @param filePath
	 *            文件地址
	 */
	public void sendFileAction(String filePath, boolean isImage);

	/**
	 * @param locPath
	 *            位置图片路径
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param name
	 *            地址标签
	 * @param addr
	 *            地址
	 */
	void sendLocationAction(String locPath, String latitude, String longitude,
			String name, String addr);

	String sendUploadImageDoneMsg(String filePath, String ftpPath,
			boolean isOriginal);

	String sendUploadLocationDoneMsg(String filePath, String ftpPath,
			String latitude, String longitude, String name,
			String addr);

	public void sendOrgImageAction(String orgImagePath, String coImagePath, boolean isCompressed);

	/**
	 * 阅后即焚
	 * 
	 * @param content
	 * @param type
	 */
	public void sendFireAfterReadAction(String content, int type);

	/**
	 * resend text messge
	 * 
	 * @param imMessage
	 */
	public void resendAction(IMMessage imMessage);

	/**
	 * resend image messge
	 * 
	 * @param imMessage
	 */
	public void resendImageAction(IMMessage imMessage);

	/**
	 * resend voice messge
	 * 
	 * @param imMessage
	 */
	public void resendVoiceAction(IMMessage imMessage);

	/**
	 * resend video messge
	 * 
	 * @param imMessage
	 */
	public void resendVideoAction(IMMessage imMessage);

	/**
	 * resend location messge
	 * 
	 * @param imMessage
	 */
	public void resendLocation(IMMessage imMessage);

	/**
	 * @param filePath
	 *            : 消息发送方实际在本地的路径
	 */
	public void receiveFile(String filePath);

	/**
	 * @param filePath
	 *            : 消息发送方实际在本地的路径
	 */
	public void rejectFile(String filePath);

	public void syncSendAction(String content); // 同步发送

	public void sendMessage(IMMessage message);

	/**
	 * Points this instance at another conversation; target is the same object the factory was
	 * given, and mTo is the new recipient.
	 */
	public <T> void reSet(T target, String mTo);

}
