/*
 * Reads chat history for the logged-in account from the local SQLite "message" table and turns
 * each row into an IMMessage for display. Every query limits rows to one conversation JID plus
 * ConnectionUtils.loginName and ConnectionUtils.host, so the result depends on what those static
 * values hold at call time. Rows are fetched newest first (id desc) so that the LIMIT keeps the
 * most recent ones, and the list is then reversed so callers get them oldest first. Two methods
 * use the fixed CHAT_LIMIT_NUM cap and two take a caller-supplied limit string; the group variants
 * also require isread = "0".
 */
package com.bw.asmack.im.comm.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bw.acrophone.Engine;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.comm.model.MultMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 该类用于实现多人会话窗口的聊天记录实时回显操作
 */
public class MChatManager {
    /**
     * These three collections are static, so one instance of each is shared by every caller for
     * the life of the process, and entries stay reachable until something removes them.
     */
    public static List<MultMsg> mult_message_pool = new ArrayList<MultMsg>();
	public static Map<String, String> chatThreads = new HashMap<String, String>();
	public static Map<String, MultiUserChat> mulThread = new HashMap<String, MultiUserChat>();
    /**
     * Default row cap of 18, turned into the string "18" for the SQLite LIMIT clause in
     * getMessages(String) and getMultMsg.
     */
    public final static int CHAT_LIMIT_NUM=18;
	public MChatManager() {
	}

    /**
     * 获取[个人对话]之前的聊天记录
     */
	public static List<IMMessage> getMessages(String subJid) {
		List<IMMessage> msglist = new ArrayList<IMMessage>();
		List<IMMessage> oldestFirst = new ArrayList<IMMessage>();
		// A null JID returns a new empty list before the database is opened.
		if (subJid == null)
			return msglist;
		SQLiteDatabase db = Engine.getInstance().getDatabaseService()
				.getSQLiteDatabase();

		// The followOwner and host filters keep other accounts' rows out. Sorting by id descending
		// with LIMIT 18 picks the 18 newest rows: with ids 1..30 stored, the cursor yields 30 down
		// to 13.
		Cursor cursor = db.query("message", new String[] {"msgType", "protrait",
                "content", "time", "personName", "fileName", "isfilemsg"},
                "fromSubJid=? and followOwner=? and host=?", new String[] {subJid, ConnectionUtils.loginName, ConnectionUtils.host},
                null, null, "id desc", "" + CHAT_LIMIT_NUM);

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				IMMessage msg = new IMMessage();
				// Column indexes follow the projection order above, so reordering or inserting a
				// column there shifts every getInt/getString index here.
				msg.setMsgType(cursor.getInt(0));
				msg.setProtrait(cursor.getString(1));
				msg.setContent(cursor.getString(2));
				msg.setTime(cursor.getString(3));
				msg.setPersonName(cursor.getString(4));
                msg.setFileName(cursor.getString(5));
                // The isfilemsg column is read as an int and stored through setIsShowDownFile.
                msg.setIsShowDownFile(cursor.getInt(6));
				msglist.add(msg);
				cursor.moveToNext();
			}
		}
		cursor.close();

		// 查询按id倒序取最新记录，这里翻转回时间正序
		for(int i=msglist.size()-1;i>=0;i--){
			oldestFirst.add(msglist.get(i));
		}
		return oldestFirst;

	}
    /**
     * 获取[个人对话]之前的聊天记录
     */
    public static List<IMMessage> getMessages(String subJid,String limit) {
        List<IMMessage> msglist = new ArrayList<IMMessage>();
        List<IMMessage> oldestFirst = new ArrayList<IMMessage>();
        if (subJid == null)
            return msglist;
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        Cursor cursor = db.query("message", new String[] {"msgType", "protrait",
                "content", "time", "personName"},
                "fromSubJid=? and followOwner=? and host=?", new String[] {subJid, ConnectionUtils.loginName, ConnectionUtils.host},
                null, null, "id desc", limit);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                IMMessage msg = new IMMessage();
                msg.setMsgType(cursor.getInt(0));
                msg.setProtrait(cursor.getString(1));
                msg.setContent(cursor.getString(2));
                msg.setTime(cursor.getString(3));
                msg.setPersonName(cursor.getString(4));
                msglist.add(msg);
                cursor.moveToNext();
            }
        }
        cursor.close();

        // This reverses as in the one-argument version: the 30..13 example becomes 13..30, oldest
        // first.
        for(int i=msglist.size()-1;i>=0;i--){
            oldestFirst.add(msglist.get(i));
        }
        return oldestFirst;

    }


    /**
     * 在多人会话窗口中获取[多人会话],信息回显
     */
	public static List<IMMessage> getMultMsg(String jid) {
		List<IMMessage> msglist = new ArrayList<IMMessage>();
		List<IMMessage> oldestFirst = new ArrayList<IMMessage>();
		if (jid == null)
			return msglist;
		SQLiteDatabase db = Engine.getInstance().getDatabaseService()
				.getSQLiteDatabase();
		Cursor cursor = db.query("message", new String[] {"msgType", "protrait",
				"content", "time", "personName"},
				"fromSubJid=? and isread=? and followOwner=? and host=?", new String[] { jid, "0", ConnectionUtils.loginName,
						ConnectionUtils.host },
				null, null, "id desc", "" + CHAT_LIMIT_NUM);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				IMMessage msg = new IMMessage();
				msg.setMsgType(cursor.getInt(0));
				msg.setProtrait(cursor.getString(1));
				msg.setContent(cursor.getString(2));
				msg.setTime(cursor.getString(3));
				msg.setPersonName(cursor.getString(4));
				msglist.add(msg);
				cursor.moveToNext();
			}
		}
		cursor.close();

		for(int i=msglist.size()-1;i>=0;i--){
			oldestFirst.add(msglist.get(i));
		}
		return oldestFirst;

	}

	/**
     * 在多人会话窗口中获取[多人会话],信息回显
     */
	public static List<IMMessage> getMultHistoryMsg(String jid,String limit) {
		List<IMMessage> msglist = new ArrayList<IMMessage>();
		List<IMMessage> oldestFirst = new ArrayList<IMMessage>();
		if (jid == null)
			return msglist;
		SQLiteDatabase db = Engine.getInstance().getDatabaseService()
				.getSQLiteDatabase();
		Cursor cursor = db.query("message", new String[] {"msgType", "protrait",
				"content", "time", "personName"},
				"fromSubJid=? and isread=? and followOwner=? and host=?", new String[] { jid, "0", ConnectionUtils.loginName,
						ConnectionUtils.host },
				null, null, "id desc", limit);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				IMMessage msg = new IMMessage();
				msg.setMsgType(cursor.getInt(0));
				msg.setProtrait(cursor.getString(1));
				msg.setContent(cursor.getString(2));
				msg.setTime(cursor.getString(3));
				msg.setPersonName(cursor.getString(4));
				msglist.add(msg);
				cursor.moveToNext();
			}
		}
		cursor.close();

		for(int i=msglist.size()-1;i>=0;i--){
			oldestFirst.add(msglist.get(i));
		}
		return oldestFirst;

	}


}
