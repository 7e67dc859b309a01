/*
 * Holds shared state for the chat screens in one process-wide instance created when the class
 * loads. Concurrent maps link file paths to the IMMessage being sent or received, file names to
 * totals, uc keys to DisplayName, and packet ids to file names. The getters hand out the live
 * maps, so callers on any thread read and change this shared state directly.
 */
package com.fenvero.acrophone.message.util;

import com.bw.asmack.im.comm.model.IMMessage;
import com.fenvero.acrophone.xmpp.model.DisplayName;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @ClassName: MessageBuffer <br>
 * @Function: 保存聊天界面缓存数据 -- 单例类
 * 
 */
public class MessageBuffer {
	/**
	 * Created eagerly when the class is initialised, so getInstance needs no locking.
	 */
	private static final MessageBuffer instance = new MessageBuffer();

	private ConcurrentHashMap<String, IMMessage> mSendFileMap;// key
																// FileNameWithPath
																// value
																// IMMessage
	private ConcurrentHashMap<String, IMMessage> mRecvFileMap;// key
																// FileNameWithPath
																// value
																// IMMessage
	private ConcurrentHashMap<String, Long> mProcessMap;// key FileName value
														// Total
	private ConcurrentHashMap<String, DisplayName> mUcNameMap;// key Uc value
																// DnName
	/**
	 * key packetID value 文件名
	 */
	private ConcurrentHashMap<String, String> mPacketIDMap;

	/**
	 * 缓存packetID与文件名的对应关系
	 */
	public void putPacketID(String packetID, String fileName) {
		// ConcurrentHashMap rejects a null key or value with a NullPointerException.
		mPacketIDMap.put(packetID, fileName);
	}

	public ConcurrentHashMap<String, String> getPacketIDMap() {
		return mPacketIDMap;
	}

	/**
	 * Removes every packet id that maps to fileName, not only the first. The iterator of a
	 * ConcurrentHashMap does not throw ConcurrentModificationException, so entries can be removed
	 * during the loop while other threads still add.
	 */
	public void clearPacketIDMapByFileName(String fileName) {
		Iterator<Map.Entry<String, String>> iter = mPacketIDMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String value = entry.getValue();
			// Values are never null in a ConcurrentHashMap, so this comparison cannot throw; a
			// null fileName simply matches nothing.
			if (value.equals(fileName))
				iter.remove();
		}
	}

	// 用来存放fileWithPath和Message的对应关系
	public ConcurrentHashMap<String, IMMessage> getSendFileMap() {
		return mSendFileMap;
	}

	public ConcurrentHashMap<String, IMMessage> getRecvFileMap() {
		return mRecvFileMap;
	}

	public void putRecvMessage(String filename, IMMessage msg) {
		mRecvFileMap.put(filename, msg);
	}

	public void putSendMessage(String filename, IMMessage msg) {
		mSendFileMap.put(filename, msg);
	}

	public IMMessage getRecvMessage(String fileName) {
		return mRecvFileMap.get(fileName);
	}

	public IMMessage getSendMessage(String fileName) {
		return mSendFileMap.get(fileName);
	}

	public ConcurrentHashMap<String, Long> getProcessMap() {
		return mProcessMap;
	}

	public ConcurrentHashMap<String, DisplayName> getUcNameMap() {
		return mUcNameMap;
	}

	private MessageBuffer() {
		mSendFileMap = new ConcurrentHashMap<String, IMMessage>();
		mRecvFileMap = new ConcurrentHashMap<String, IMMessage>();
		mProcessMap = new ConcurrentHashMap<String, Long>();
		mUcNameMap = new ConcurrentHashMap<String, DisplayName>();
		mPacketIDMap = new ConcurrentHashMap<String, String>();
	}

	public static MessageBuffer getInstance() {
		return instance;
	}

	public boolean updateNameMap(String uc, String name, boolean isFriend) {
		return false;
	}
}
