/*
 * Data-access singleton over one SQLite database taken from Engine's database service, covering
 * chat messages, the per-conversation recent-message table, task notifications, drafts, push
 * messages and the member and room-person tables. Most queries are limited to the current account
 * by adding followOwner (or username / from_id) and host read from ConnectionUtils at call time,
 * so those static values must be set before these methods run. The four chat-save methods each
 * write the message table first and then replace the conversation's last_message row, carrying
 * over its topId so pinning survives. Reads fill IMMessage, User, DisplayName, Vcard or
 * DraftMessage objects by cursor column position, so each projection array and the getter indexes
 * that follow it must change together.
 */
package com.fenvero.acrophone.xmpp.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.data.bean.DraftMessage;
import com.fenvero.acrophone.xmpp.data.bean.Task;
import com.fenvero.acrophone.xmpp.model.DisplayName;
import com.fenvero.acrophone.xmpp.model.Vcard;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天数据库管理类
 */
public class MessageDao {

    /**
     * Created eagerly; the class has no mutable fields, so every method fetches the database
     * handle afresh and the instance can be shared freely.
     */
    private static final MessageDao instance = new MessageDao();
    public static final String MESSAGE = "message"; // 聊天消息表
    public static final String LAST_MESSAGE = "last_message"; // 最近聊天消息表
    public static final String TASK = "task"; // 任务消息表
    public static final String DRAFT_MESSAGE = "draft_message"; // 草稿箱
    /**
     * Rows here are matched on userjid, roomjid and followOwner, and read for uc, user_name and
     * user_picture.
     */
    public static final String UC_PERSON="uc_room_person";//roomjid
    public static final String PUSH_MESSAGE="push_message";//push消息
    /**
     * Member/contact table, matched on jid, username, uc, memberID and isunit, and holding names,
     * avatar columns and the subwaiting flag.
     */
    public static final String UC_MEMBER = "ucmember";

    public static MessageDao getInstance() {
        return instance;
    }

    /**
     * 添加一条消息
     *
     * @param msg
     */
    public void saveMessage(IMMessage msg) {
        // The handle is obtained on each call rather than cached, so a database reopened by the
        // service is picked up.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        // The same ContentValues is inserted into message and then, with topId added, into
        // last_message, so the recent-message row mirrors every column written here.
        ContentValues values = new ContentValues();
        values.put("packetId", msg.getPacketId());
        values.put("protrait", msg.getProtrait());
        values.put("name", msg.getName());
        values.put("fromSubJid", msg.getFromSubJid());
        values.put("content", msg.getContent());
        values.put("time", msg.getTime());
        values.put("isread", msg.getRead());
        values.put("msgType", msg.getMsgType());
        values.put("type", msg.getType());
        values.put("followOwner", msg.getFollowOwner());
        values.put("isSystemMssage", msg.getIsSystemMssage());
        values.put("host", msg.getHost());
        values.put("fileName", msg.getFileName());
        values.put("fileLocalPath", msg.getFileLocalPath());
        values.put("fileSize", msg.getFileSize());
        values.put("filePath", msg.getFilePath());
        values.put("isfilemsg", msg.getIsShowDownFile());
        values.put("sendStatus", msg.getSendStatus());
        values.put("personName", msg.getPersonName());

        values.put("from_uc", msg.getFromUc());
        values.put("latitude", msg.getLatitude());
        values.put("longitude", msg.getLongitude());
        values.put("location", msg.getLocation());
        values.put("address", msg.getAddress());

        // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, so the
        // last_message refresh below still runs even if this row was not stored.
        db.insert(MESSAGE, null, values);  //插入message

        //查询出是否存在置顶消息，并找到置顶id，插入last_message表
        String where = "fromSubJid=? and followOwner=? and host=?";
        // The lookup uses the message's fromSubJid but the logged-in account's loginName and host,
        // not msg.getFollowOwner() or msg.getHost().
        String[] whereValue = {msg.getFromSubJid(),
                ConnectionUtils.loginName, ConnectionUtils.host};
        String[] projection = {"topId"};
        Cursor cursor = db.query(LAST_MESSAGE, projection, where, whereValue,
                null, null, null);

        // Copying the old topId keeps a pinned conversation pinned: an existing row with topId "2"
        // is deleted below and the new row is inserted with topId 2. With several matching rows
        // only the first one's topId is kept.
        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            values.put("topId",cursor.getString(0));
        }
        // 消息已经添加到message表，需要判断此消息是否需要添加到last_message表。
        if (cursor.getCount() != 0) {
            // 如果最近信息列表里有该好友的信息,则删除
            db.delete(LAST_MESSAGE, where, whereValue);
        }
        // 类型9为阅后即焚消息，最近消息里只显示提示文字
        if (msg.getType() != 9) {
            // The last_message row is inserted after the delete, so each conversation ends up with
            // exactly one row under this account and host, holding the newest message.
            db.insert(LAST_MESSAGE, null, values);
        } else {
            // The placeholder replaces content only in values after the message row was already
            // inserted, so the message table keeps the real content and only the recent list shows
            // the hint.
            values.put("content", "一条阅后即焚消息");
            db.insert(LAST_MESSAGE, null, values);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 保存一条消息并更新最近消息
     *
     * @param msg
     */
    public void saveMultMsg(IMMessage msg) {
        // Works like saveMessage but omits fileLocalPath and has no type-9 substitution, so every
        // message type reaches last_message with its original content.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("protrait", msg.getProtrait());
        values.put("name", msg.getName());
        values.put("fromSubJid", msg.getFromSubJid());
        values.put("content", msg.getContent());
        values.put("msgType", msg.getMsgType());
        values.put("type", msg.getType());
        values.put("isread", msg.getRead());
        values.put("time", msg.getTime());
        values.put("followOwner", msg.getFollowOwner());
        values.put("isSystemMssage", msg.getIsSystemMssage());
        values.put("personName", msg.getPersonName());
        values.put("host", msg.getHost());
        values.put("from_uc", msg.getFromUc());
        values.put("sendStatus", msg.getSendStatus());
        values.put("isfilemsg", msg.getIsShowDownFile());
        values.put("filePath", msg.getFilePath());
        values.put("fileName", msg.getFileName());
        values.put("fileSize", msg.getFileSize());

        values.put("latitude", msg.getLatitude());
        values.put("longitude", msg.getLongitude());
        values.put("location", msg.getLocation());
        values.put("address", msg.getAddress());
        values.put("packetId", msg.getPacketId());


        // Written before the last_message lookup, so the chat history keeps the message even if
        // the recent-list refresh fails.
        db.insert(MESSAGE, null, values);

        String where = "fromSubJid=? and followOwner=? and host=?";
        String[] whereValue = {msg.getFromSubJid(),
                ConnectionUtils.loginName, ConnectionUtils.host};
        String[] projection = {"topId"};
        Cursor cursor = db.query(LAST_MESSAGE, projection, where, whereValue,
                null, null, null);

        // Carries the existing topId into the new recent row so the conversation keeps its pin
        // position after being replaced.
        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            values.put("topId",cursor.getString(0));
        }
        // 消息已经添加到message表，需要判断此消息是否需要添加到last_message表。
        if (cursor.getCount() != 0) {
            // 如果最近信息列表里有该好友的信息,则删除
            db.delete(LAST_MESSAGE, where, whereValue);
        }
        // Inserted unconditionally: if no row existed for the conversation, this creates its first
        // entry in the recent list.
        db.insert(LAST_MESSAGE, null, values);
        cursor.close();

    }

    /**
     * 保存系统消息 inner or outer
     */
    public void saveSystemMsg(IMMessage msg) {
        // System messages store the registration and room fields plus file-transfer connection
        // fields, but no packetId or sendStatus, so lookups by packetId or status never match
        // these rows.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("protrait", msg.getProtrait());
        values.put("name", msg.getName());
        values.put("fromSubJid", msg.getFromSubJid());
        values.put("content", msg.getContent());
        values.put("time", msg.getTime());
        values.put("isread", msg.getRead());
        values.put("msgType", msg.getMsgType());
        values.put("type", msg.getType());
        values.put("followOwner", msg.getFollowOwner());
        values.put("isSystemMssage", msg.getIsSystemMssage());

        values.put("registRoomJid", msg.getRegistRoomJid());
        values.put("registPersonJid", msg.getRegistPersonJid());
        values.put("isOperated", msg.getIsOperated());
        values.put("registRoomName", msg.getRegistRoomName());
        values.put("registPersonName", msg.getRegistPersonName());
        values.put("systemMsgType", msg.getSystemMsgType());

        values.put("fileName", msg.getFileName());
        values.put("fileSize", msg.getFileSize());
        values.put("filePath", msg.getFilePath());
        values.put("fileloadIp", msg.getFileloadIp());
        values.put("fileloadPort", msg.getFileloadPort());
        values.put("fileloadUser", msg.getFileloadUser());
        values.put("fileloadPassword", msg.getFileloadPassword());
        values.put("host", msg.getHost());
        values.put("fileFtpName", msg.getFileFtpName());

        values.put("from_uc", msg.getFromUc());

        // The message table keeps the full system-message row; last_message receives the same
        // values and therefore also carries the registration and file fields.
        db.insert(MESSAGE, null, values);
        String where = "fromSubJid=? and followOwner=? and host=?";
        String[] whereValue = {msg.getFromSubJid(),
                ConnectionUtils.loginName, ConnectionUtils.host};
        String[] projection = {"topId"};
        // Same pin-preserving replacement as the other save methods: read topId, delete the old
        // recent row, insert the new one.
        Cursor cursor = db.query(LAST_MESSAGE, projection, where, whereValue,
                null, null, null);

        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            values.put("topId",cursor.getString(0));
        }
        // 消息已经添加到message表，需要判断此消息是否需要添加到last_message表。
        if (cursor.getCount() != 0) {
            // 如果最近信息列表里有该好友的信息,则删除
            db.delete(LAST_MESSAGE, where, whereValue);
        }
        db.insert(LAST_MESSAGE, null, values);
        cursor.close();

    }

    /**
     * Saves a push-delivered system message with only a minimal column set; read state comes from
     * getIsread(), while saveMessage uses getRead().
     */
    public void savePushSystemMessage(IMMessage msg) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("fromSubJid", msg.getFromSubJid());
        values.put("content", msg.getContent());
        values.put("packetId", msg.getPacketId());
        values.put("followOwner", msg.getFollowOwner());
        values.put("host", msg.getHost());
        values.put("isSystemMssage", msg.getIsSystemMssage());
        values.put("name",msg.getName());
        values.put("isread",msg.getIsread());

        // Columns not set here, such as time, are left to their table defaults in both message and
        // last_message.
        db.insert(MESSAGE, null, values);

        String where = "fromSubJid=? and followOwner=? and host=?";
        String[] whereValue = {msg.getFromSubJid(),
                ConnectionUtils.loginName, ConnectionUtils.host};
        String[] projection = {"topId"};
        // The old recent row's topId is copied before deletion so pinning survives this
        // replacement too.
        Cursor cursor = db.query(LAST_MESSAGE, projection, where, whereValue,
                null, null, null);

        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            values.put("topId",cursor.getString(0));
        }
        // 消息已经添加到message表，需要判断此消息是否需要添加到last_message表。
        if (cursor.getCount() != 0) {
            // 如果最近信息列表里有该好友的信息,则删除
            db.delete(LAST_MESSAGE, where, whereValue);
        }
        db.insert(LAST_MESSAGE, null, values);
        cursor.close();
    }

    /**
     * A task is identified by msgId plus the current account; a re-delivered task replaces the
     * earlier row instead of adding a duplicate, and its isread is reset to the incoming value.
     */
    public void saveTaskMessage(Task task) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("msgId", task.getMsgId());
        values.put("type", task.getType());
        values.put("isread", task.isRead());
        // Owner and host come from the session rather than from the Task, so tasks are always
        // filed under the account that is logged in when they are saved.
        values.put("followOwner", ConnectionUtils.loginName); // 谁收到的消息
        values.put("host", ConnectionUtils.host);
        String selection = "msgId=? and followOwner=? and host=?";
        String[] selectionArgs = {task.getMsgId(), ConnectionUtils.loginName,
                ConnectionUtils.host};
        Cursor cursor = db
                .query(TASK, null, selection, selectionArgs, null, null, null);
        // The existence check and the delete/insert run without a transaction, so they are
        // separate statements.
        if (cursor.getCount() > 0) {
            db.delete(TASK, selection, selectionArgs);
        }
        db.insert(TASK, null, values);
        cursor.close();
    }

    /**
     * Marks every unread task of the given type as read for the current account; a null or empty
     * type does nothing.
     */
    public void setTaskMessageReaded(String type) {
        if (!TextUtils.isEmpty(type)) {
            SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                    .getSQLiteDatabase();
            ContentValues values = new ContentValues();
            values.put("isread", 1);
            String selection = "type=? and isread=? and followOwner=? and host=?";
            String[] selectionArgs = {type, "0", ConnectionUtils.loginName,
                    ConnectionUtils.host};
            db.update(TASK, values, selection, selectionArgs);
        }
    }

    /**
     * Marks one unread task of the type as read: the first msgId the query returns, with no ORDER
     * BY, so which task is chosen follows SQLite's row order.
     */
    public void setTaskMessageReadedOne(String type) {
        if (!TextUtils.isEmpty(type)) {
            ContentValues values = new ContentValues();
            String[] projection = {"msgId"};

            SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                    .getSQLiteDatabase();
            String selection = "type=? and isread=? and followOwner=? and host=?";
            String[] selectionArgs = {type, "0", ConnectionUtils.loginName,
                    ConnectionUtils.host};
            Cursor cur = db.query(TASK, projection, selection, selectionArgs,
                    null, null, null);
            // An empty result leaves everything unchanged; if several unread rows share the chosen
            // msgId, all of them are updated.
            if (cur != null && cur.moveToFirst()) {

                values.put("isread", 1);
                String id = cur.getString(0);
                String selection1 = "type=? and isread=? and followOwner=? and host=? and msgId=?";
                String[] selectionArgs1 = {type, "0",
                        ConnectionUtils.loginName, ConnectionUtils.host, id};

                db.update(TASK, values, selection1, selectionArgs1);
            }
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Marks up to count unread tasks of the type as read. With 5 unread and count 3, three rows
     * change; count 0 changes none, and a negative count removes SQLite's LIMIT bound so every
     * unread row of the type changes.
     */
    public void setTaskMessageReadedNum(String type, int count) {
        if (!TextUtils.isEmpty(type)) {
            SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                    .getSQLiteDatabase();
            db.beginTransaction();
            // count is concatenated into the SQL text while type, owner and host are bound
            // parameters. The inner select is wrapped in the derived table t so the LIMIT applies
            // to the id list used by IN.
            String sql = "update task set isread='1' where id in (select t.id from "
                    + "(select id from task where isread='0' and type=? and followOwner=? and host=? limit " + count
                    + ") as t)";
            Log.i("http","==="+sql);
            db.execSQL(sql, new Object[]{type, ConnectionUtils.loginName,
                    ConnectionUtils.host});
            db.setTransactionSuccessful();
            // endTransaction commits because setTransactionSuccessful was called just before it.
            db.endTransaction();
        }
    }

    /**
     * Counts by fetching every matching row and taking getCount; returns 0 for a null or empty
     * type.
     */
    public int getUnreadTaskNumByType(String type) {
        int count = 0;
        if (!TextUtils.isEmpty(type)) {
            SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                    .getSQLiteDatabase();
            String selection = "type=? and isread=? and followOwner=? and host=?";
            String[] selectionArgs = {type, "0", ConnectionUtils.loginName,
                    ConnectionUtils.host};
            Cursor cursor = db.query(TASK, null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count;
    }

    // 获取每个类别的消息未读消息数量
    public Map<String, Integer> getUnReadTaskCount() {
        // Builds type → unread count for the current account. Unread rows of types a, a and b give
        // {a=2, b=1}; a type with no unread tasks is absent, so callers must treat a missing key
        // as zero.
        Map<String, Integer> map = new HashMap<String, Integer>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String projection[] = new String[]{"type", "COUNT(type) AS count"};
        String selection = "isread=? and followOwner=? and host=?";
        String selectionArgs[] = new String[]{"0", ConnectionUtils.loginName,
            ConnectionUtils.host};
        String groupBy = "type"; // 指定按type分组
        Cursor cursor = db.query(TASK, projection, selection, selectionArgs,
                groupBy, null, null);
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty map is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String type = cursor.getString(0);
            int count = cursor.getInt(1);
            map.put(type, count);
            cursor.moveToNext();
        }

        if (cursor != null) {
            cursor.close();
        }
        return map;
    }

    /**
     * Counts all unread tasks of the current account regardless of type, by fetching every
     * matching row.
     */
    public int getUnreadTaskNumAll() {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String selection = "isread=? and followOwner=? and host=?";
        String[] selectionArgs = {"0", ConnectionUtils.loginName,
                ConnectionUtils.host};
        Cursor cursor = db.query(TASK, null, selection, selectionArgs, null,
                null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Checks the message table, not push_message, for a row with this packetId, with no account or
     * host filter.
     */
    public boolean isExistPushMessageById(String packetId) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String where = "packetId=?";
        String[] whereValue = {packetId};
        Cursor cursor = db.query(MESSAGE, null, where, whereValue, null, null, null);

        boolean exist = false;
        if (cursor.getCount() > 0) {
            exist = true;
            cursor.close();
        } else {
            exist = false;
            cursor.close();
        }
        return exist;
    }

    /**
     * 空实现
     *
     * @param msg
     */
    public void updateMessage(IMMessage msg) {
    }

    /**
     * 更新消息内容
     *
     * @param msg
     */
    public void updateMessageContent(IMMessage msg) {
        // Rows are matched by time string, conversation and account, so every message sharing that
        // exact time in the conversation receives the new content.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("content", msg.getContent());
        String where = "time=?  and fromSubJid=? and followOwner=? and host=?";
        String[] whereValue = {msg.getTime(), msg.getFromSubJid(),
            ConnectionUtils.loginName, ConnectionUtils.host};
        db.update(MESSAGE, values, where, whereValue);
    }

    /**
     * 更新消息发送状态、本地文件路径和packetId
     *
     * @param msg
     */
    public void updateMessageStatus(IMMessage msg) {
        // The match key includes content and omits host, so this must be called while msg still
        // holds the content it was stored with; if content changed after saving, no row matches
        // and nothing is updated.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("sendStatus", msg.getSendStatus());
        values.put("fileLocalPath", msg.getFileLocalPath());
        values.put("packetId", msg.getPacketId());
        String where = "time=? and content=? and fromSubJid=? and followOwner=?";
        String[] whereValue = {msg.getTime(), msg.getContent(),
                msg.getFromSubJid(), ConnectionUtils.loginName};
        Log.e("DB Error------------", ConnectionUtils.loginName);
        // update returns the number of affected rows, which is ignored here.
        db.update(MESSAGE, values, where, whereValue);

    }

    /**
     * 更新消息发送状态
     *
     * @param msg
     */
    public void updateImageStatus(IMMessage msg, String status) {
        // Merges the new status with the stored one: a stored "hasCallback" is never replaced; a
        // stored "callback" stays unless the new status is "hasCallback"; any other stored value
        // takes status. Stored "callback" with new "sending" stays "callback".
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("sendStatus", status);
        values.put("fileLocalPath", msg.getFileLocalPath());
        values.put("packetId", msg.getPacketId());
        String where = "time=? and content=? and fromSubJid=? and followOwner=?";
        String[] whereValue = {msg.getTime(), msg.getContent(),
                msg.getFromSubJid(), ConnectionUtils.loginName};
        String[] projection = {"sendStatus"};
        Cursor cursor = db.query(MESSAGE, projection, where, whereValue, null,
                null, null);
        // When no row matches, nothing is written at all, not even fileLocalPath or packetId.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if ("hasCallback".equals(cursor.getString(0))) {
                values.put("sendStatus", cursor.getString(0));
            } else if ("callback".equals(cursor.getString(0))) {
                if (!"hasCallback".equals(status)) {
                    values.put("sendStatus", cursor.getString(0));
                }
            }
            // fileLocalPath and packetId are always written when a row matches; only sendStatus is
            // subject to the merge above.
            db.update(MESSAGE, values, where, whereValue);
        }
        cursor.close();
    }

    /**
     * 设置message中的发送状态及是否被阅读
     */
    public void updateMessageStatusAndRead(IMMessage msg) {
        // Uses the same time, content, conversation and owner key as updateMessageStatus, so
        // content must still match the stored row.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("sendStatus", msg.getSendStatus());
        values.put("isread", msg.getIsread());
        String where = "time=? and content=? and fromSubJid=? and followOwner=?";
        String[] whereValue = {msg.getTime(), msg.getContent(),
                msg.getFromSubJid(), ConnectionUtils.loginName};
        db.update(MESSAGE, values, where, whereValue);
    }

    /**
     * Writes sendStatus and filePath to the rows matched on time, content, conversation and owner.
     */
    public void updateMessageStatusAndFilePath(IMMessage msg) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("sendStatus", msg.getSendStatus());
        values.put("filePath", msg.getFilePath());
        String where = "time=? and content=? and fromSubJid=? and followOwner=?";
        String[] whereValue = {msg.getTime(), msg.getContent(),
                msg.getFromSubJid(), ConnectionUtils.loginName};
        db.update(MESSAGE, values, where, whereValue);
    }

    /**
     * Records the isOperated value on the rows matched on time, content, conversation and owner.
     */
    public void updateMessageOperated(IMMessage msg) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("isOperated", msg.getIsOperated());
        String where = "time=? and content=? and fromSubJid=? and followOwner=?";
        String[] whereValue = {msg.getTime(), msg.getContent(),
                msg.getFromSubJid(), ConnectionUtils.loginName};
        db.update(MESSAGE, values, where, whereValue);
    }

    /**
     * 修改message和lastmessage表中isread的状态
     *
     * @param msg
     */
    public void updateMessageRead(IMMessage msg) {
        // Only rows still at isread "0" are changed, to msg.getRead(); the same filter is applied
        // to last_message and message, and neither update is limited by host.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("isread", msg.getRead());
        String where = "fromSubJid=? and followOwner=? and isread = ?";
        String[] whereValue = {msg.getFromSubJid(), ConnectionUtils.loginName, "0"};
        db.update(LAST_MESSAGE, values, where, whereValue);  //更新最后一条消息表的已读状态
        db.update(MESSAGE, values, where, whereValue);       //更新消息的已读状态
    }

    /**
     * Same as the IMMessage overload but with the conversation jid and new read value given
     * directly.
     */
    public void updateMessageRead(String sendTo,String isfalse) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("isread", isfalse);
        String where = "fromSubJid=? and followOwner=? and isread = ?";
        String[] whereValue = {sendTo, ConnectionUtils.loginName, "0"};
        db.update(LAST_MESSAGE, values, where, whereValue);  //更新最后一条消息表的已读状态
        db.update(MESSAGE, values, where, whereValue);       //更新消息的已读状态
    }
    /**
     * Sets isread to "2" on every message row with this packetId, in any account, conversation or
     * host.
     */
    public void updateReadByPacketId(String packetId) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("isread", "2");
        String where = "packetId = ?";
        String[] whereValue = {packetId};
        db.update(MESSAGE, values, where, whereValue);       //更新消息的已读状态
    }
    /**
     * Also limits the packetId match to the conversation, then applies the bulk marking of
     * updateAllSentToReadExceptVoiceAndVideo for that conversation.
     */
    public void updateReadByPacketId(String packetId,String jid) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("isread", "2");
        String where = "packetId = ? and fromSubJid = ?";
        String[] whereValue = {packetId, jid};
        db.update(MESSAGE, values, where, whereValue);       //更新消息的已读状态
        updateAllSentToReadExceptVoiceAndVideo(jid);
    }

    /**
     * Sets isread "2" on the conversation's rows with msgType "1" whose content matches neither
     * LIKE pattern; % matches any run of characters, so each pattern excludes content containing
     * those fragments in that order.
     */
    public void updateAllSentToReadExceptVoiceAndVideo(String jid){
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("isread", "2");
        String where = "fromSubJid = ? and followOwner = ? and host = ? and msgType = ? and content not like ? and content not like ?";
        String[] whereValue = {jid,ConnectionUtils.loginName,ConnectionUtils.host,"1","%~#>%<C%","%~#>%<V%"};
        db.update(MESSAGE, values, where, whereValue);       //更新消息的已读状态
    }
    /**
     * 删除一条消息记录
     *
     * @param toJID
     */
    public boolean deleteMsgById(long id, String toJID) {

        // The id is a long, so it is placed in the where text directly; the delete is not limited
        // to an account, while toJID is used only to refresh last_message.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String where = "id=" + id;
        int res = db.delete(MESSAGE, where, null);
        // When no row was deleted, last_message is left untouched and false is returned.
        if (res != 0) {
            // After a deletion the recent row is rebuilt from the newest remaining message; its
            // topId is not changed because only the columns listed below are updated.
            IMMessage lastMsg = getLastestMsg(toJID);

            if (lastMsg != null) {
                ContentValues values = new ContentValues();
                values.put("protrait", lastMsg.getProtrait());
                values.put("name", lastMsg.getName());
                values.put("content", lastMsg.getContent());
                values.put("time", lastMsg.getTime());
                values.put("isread", lastMsg.getRead());
                values.put("msgType", lastMsg.getMsgType());
                values.put("type", lastMsg.getType());
                // isSystemMssage is forced to "1" here regardless of the value on the remaining
                // message.
                values.put("isSystemMssage", "1");
                values.put("personName", lastMsg.getPersonName());
                values.put("from_uc", lastMsg.getFromUc());

                String where1 = "fromSubJid = ? and followOwner = ? and host = ?";
                String[] whereValue1 = {toJID, ConnectionUtils.loginName,
                    ConnectionUtils.host};
                db.update(LAST_MESSAGE, values, where1, whereValue1);
            } else {
                // With no messages left the recent row is kept but blanked, so the conversation
                // stays listed with empty content, sender and name.
                String where1 = "fromSubJid=? and followOwner=? and host=?";
                String[] whereValue1 = {toJID, ConnectionUtils.loginName,
                    ConnectionUtils.host};
                ContentValues values = new ContentValues();
                values.put("content", "");
                values.put("from_uc", "");
                values.put("name", "");
                db.update(LAST_MESSAGE, values, where1, whereValue1);
            }
        }
        return res != 0;
    }

    /**
     * 获取聊天历史消息记录
     *
     * @param fromSubJid
     * @return
     */
    public List<IMMessage> getMessages(String fromSubJid, String limit) {
        // Returns up to limit of the newest messages in oldest-first order; a null fromSubJid
        // returns an empty list without touching the database.
        List<IMMessage> messages = new ArrayList<IMMessage>();
        // 处理顺序问题
        List<IMMessage> remessages = new ArrayList<IMMessage>();
        if (fromSubJid != null) {
            SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                    .getSQLiteDatabase();
            String where = "fromSubJid=? and followOwner=? and host=?";
            String[] whereValue = {fromSubJid, ConnectionUtils.loginName,
                    ConnectionUtils.host};
            String[] projection = {"msgType", "protrait", "content", "time",
                    "personName", "sendStatus", "fileName", "from_uc",
                    "fileSize", "isfilemsg", "filePath", "type",
                    "fileLocalPath", "isread", "packetId", "id","latitude","longitude","location","address"};
            // limit is passed as the SQL LIMIT text, and null means no limit. Sorting by id
            // descending picks the newest rows first.
            Cursor cursor = db.query(MESSAGE, projection, where, whereValue,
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
                    msg.setSendStatus(cursor.getString(5));
                    // fromSubJid is taken from the argument rather than the row, since the where
                    // clause already fixes it.
                    msg.setFromSubJid(fromSubJid);
                    msg.setFileName(cursor.getString(6));
                    msg.setFromUc(cursor.getString(7));
                    msg.setFileSize(cursor.getString(8));
                    msg.setIsShowDownFile(cursor.getInt(9));
                    msg.setFilePath(cursor.getString(10));
                    msg.setType(cursor.getInt(11));
                    msg.setFileLocalPath(cursor.getString(12));
                    msg.setIsread(cursor.getString(13));
                    msg.setPacketId(cursor.getString(14));
                    msg.setId(cursor.getLong(15));

                    msg.setLatitude(cursor.getString(16));
                    msg.setLongitude(cursor.getString(17));
                    msg.setLocation(cursor.getString(18));
                    msg.setAddress(cursor.getString(19));

                    messages.add(msg);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // Reversing restores chronological order: with 50 messages and limit "20", ids 50..31
            // are fetched and returned as 31..50.
            int oldSize = messages.size();
            for (int k = oldSize - 1; k >= 0; k--) {
                remessages.add(messages.get(k));
            }
            messages = remessages;
        }

        return messages;
    }

    /**
     * Matches on time, conversation, account and host but not content, so content can be changed
     * here even though it is part of the key in updateMessageStatus.
     */
    public void updateMessageContentAndStatus(IMMessage msg) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("content", msg.getContent());
        values.put("sendStatus", msg.getSendStatus());
        String where = "time=? and fromSubJid=? and followOwner=? and host=?";
        String[] whereValue = {msg.getTime(), msg.getFromSubJid(),
                ConnectionUtils.loginName, ConnectionUtils.host};
        db.update(MESSAGE, values, where, whereValue);
    }

    /**
     * 获取用户发送的图片
     *
     * @param fromSubJid
     * @return
     */
    public List<IMMessage> getImageMessages(String fromSubJid) {
        // Returns every message of the conversation whose type is "4", oldest first by id, with no
        // limit; a null fromSubJid returns an empty list.
        List<IMMessage> messages = new ArrayList<IMMessage>();
        if (fromSubJid != null) {
            SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                    .getSQLiteDatabase();
            String where = "fromSubJid=? and followOwner=? and host=? and type=?";
            String[] whereValue = {fromSubJid, ConnectionUtils.loginName,
                    ConnectionUtils.host, "4"};
            String[] projection = {"msgType", "protrait", "content", "time",
                    "personName", "sendStatus", "fileName", "from_uc",
                    "fileSize", "filePath", "isfilemsg", "isOperated",
                    "isread", "packetId", "id"};
            // Ascending order here, unlike getMessages, so no reversal is needed.
            Cursor cursor = db.query(MESSAGE, projection, where, whereValue,
                    null, null, "id asc", null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    IMMessage msg = new IMMessage();
                    msg.setMsgType(cursor.getInt(0));
                    msg.setProtrait(cursor.getString(1));
                    msg.setContent(cursor.getString(2));
                    msg.setTime(cursor.getString(3));
                    msg.setPersonName(cursor.getString(4));
                    msg.setSendStatus(cursor.getString(5));
                    msg.setFromSubJid(fromSubJid);
                    msg.setFileName(cursor.getString(6));
                    msg.setFromUc(cursor.getString(7));
                    msg.setFileSize(cursor.getString(8));
                    msg.setFilePath(cursor.getString(9));
                    msg.setIsShowDownFile(cursor.getInt(10));
                    msg.setIsOperated(cursor.getString(11));
                    msg.setIsread(cursor.getString(12));
                    msg.setPacketId(cursor.getString(13));
                    msg.setId(cursor.getLong(14));
                    messages.add(msg);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }
        return messages;
    }

    /**
     * 更新消息的发送状态
     *
     * @param msg
     * @param state
     */
    public void updateMessageStatus(IMMessage msg, String state) {
        // The passed message is mutated before delegating, so the caller's object carries the new
        // status afterwards; a null message does nothing.
        if (msg != null) {
            msg.setSendStatus(state);
            updateMessageStatus(msg);
        }
    }

    /**
     * 更新消息的发送状态
     *
     * @param msg
     * @param state
     */
    public void updateMessageStatus(IMMessage msg, String state, String packetId) {

        // Sets both status and packetId on the caller's object, then writes them through
        // updateMessageStatus, which matches on time, content, conversation and owner.
        if (msg != null) {
            msg.setSendStatus(state);
            msg.setPacketId(packetId);
            updateMessageStatus(msg);
        }
    }

    /**
     * 将未传输完成的消息都设置为发送失败(异常退出)
     */
    public void updateUnfinishMessageFail() {
        // Turns every in-progress status into "fail" across all accounts and hosts;
        // "wait_to_receive" is not in the list and is handled by updateFileTransFail instead.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("sendStatus", "fail");
        String where = "sendStatus=? or sendStatus=? or sendStatus=? or sendStatus=? or sendStatus=?";
        String[] whereValue = {"receiving",
                "sending",
                "sending_iamge",
                "sending_voice",
                "wait_to_send"};
        db.update(MESSAGE, values, where, whereValue);       //更新消息的发送状态
    }

    /**
     * 更新文件接收失败原因
     *
     * @param taskId
     * @param reason
     */
    public void updateFileTransFail(String taskId, String reason) {
        // taskId is matched against the fileName column, and only rows still at "wait_to_receive"
        // are changed, so a transfer that has already moved on keeps its status.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("sendStatus", reason);
        String where = "fileName=? and sendStatus = ?";
        String[] whereValue = {taskId,
                "wait_to_receive"};
        db.update(MESSAGE, values, where, whereValue);
    }

    /**
     * Lists the account's contacts with non-null jid and picks a display name with precedence
     * nick, then memberName, then uc. Row uc "u1", memberName "Li", nick "" gives "Li".
     */
    public List<DisplayName> getFriendDisplayName() {
        List<DisplayName> list = new ArrayList<DisplayName>();

        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        String where = "username = ? and jid not null";
        String[] whereValue = {ConnectionUtils.loginName};
        String[] project = {"uc", "memberName", "nick"};
        Cursor cursor = db
                .query(UC_MEMBER, project, where, whereValue, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DisplayName displayName = new DisplayName();
                displayName.setFriend(true);

                String uc = cursor.getString(0);
                displayName.setUc(uc);
                displayName.setName(uc);

                String memberName = cursor.getString(1);
                String nick = cursor.getString(2);

                // Each later non-empty value overwrites the earlier one, which is how nick ends up
                // winning over memberName.
                if(memberName!=null&&!"".equals(memberName)){
                    displayName.setName(memberName);
                }
                if(nick!=null&&!"".equals(nick)){
                    displayName.setName(nick);
                }

                list.add(displayName);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Reads distinct (uc, user_name) pairs from the room-person table across all rooms and
     * accounts, newest id first; the same uc with two different names yields two entries.
     */
    public List<DisplayName> getMessageUserDisplayName() {
        List<DisplayName> list = new ArrayList<DisplayName>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        String[] project = {"uc", "user_name"};
        Cursor cursor = db.query(true, UC_PERSON, project, null,
                 null, null, null, "id desc", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DisplayName displayName = new DisplayName();
                displayName.setFriend(false);
                displayName.setUc(cursor.getString(0));
                displayName.setName(cursor.getString(1));
                list.add(displayName);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 判断是否为好友
     *
     * @param jid
     * @return
     */
    public boolean isFriend(String jid) {
        // True when a member row has this jid under the current login's username; no other column
        // is checked.
        boolean isFriend = false;
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        String where = "jid = ? and username = ?";
        String[] whereValue = {jid, ConnectionUtils.loginName};
        String[] project = {"jid"};
        Cursor cursor = db
                .query(UC_MEMBER, project, where, whereValue, null, null, null);

        if (cursor.getCount() > 0) {
            isFriend = true;
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isFriend;
    }

    /**
     * Updates name and picture only when either differs from the stored value. The result is true
     * only when the picture changed, so a name-only change is written but reported as false; with
     * no matching row nothing is inserted and false is returned.
     */
    public boolean updateGroupMemberInfo(String userJid, String userName,
                                         String userM) {
        boolean isChange=false;
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        String where = "userjid = ? and followOwner = ?";
        String[] whereValue = {userJid,ConnectionUtils.loginName};
        String[] project = {"user_name","user_picture"};
        // The distinct query reads the first matching row, while the update below applies to every
        // row with this userjid and owner.
        Cursor cursor = db.query(true, UC_PERSON, project, where,
                whereValue, null, null, null, null);

        if(cursor.getCount()>0){
            cursor.moveToFirst();

            String name = cursor.getString(0);
            String picture = cursor.getString(1);

            if(!FecUtil.equals(name, userName) || !FecUtil.equals(picture, userM)){
                ContentValues values = new ContentValues();
                values.put("user_name", userName);
                values.put("user_picture", userM);
                db.update(UC_PERSON, values,
                        where, whereValue);

                if(!FecUtil.equals(picture, userM)){
                    isChange=true;
                }
            }

        }

        cursor.close();

        return isChange;
    }

    /**
     * Returns the first avatarurl for the jid in any account; "" when no row matches, or null if
     * the stored column is null.
     */
    public String getMemberAvatar(String jid) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        String where = "jid = ?";
        String result="";
        String[] whereValue = {jid};
        String[] project = {"avatarurl"};
        Cursor cursor = db
                .query(UC_MEMBER, project, where, whereValue, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result=cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }


    /**
     * Applies the URL to every member row with this jid, across all accounts.
     */
    public void updateMemberAvatar(String jid,String avatarurl) {

        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        String where = "jid = ?";
        String[] whereValue = {jid};
        ContentValues values = new ContentValues();
        values.put("avatarurl", avatarurl);
        db.update(UC_MEMBER, values, where, whereValue);
    }

    /**
     * Builds the recent-conversation list for the current account, newest id first; topId is only
     * copied onto each message, so any pin ordering is left to the caller.
     */
    public List<IMMessage> getLastMessages() {
        List<IMMessage> lastMessList = new ArrayList<IMMessage>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] projection = {"fromSubJid", "content", "from_uc", "time","isread", "isSystemMssage", "name", "personName","topId"};
        String selection = "followOwner = ? and host = ?";
        String[] selectionArgs = {ConnectionUtils.loginName, ConnectionUtils.host};
        Cursor cursor = db.query(LAST_MESSAGE, projection, selection, selectionArgs, null, null, "id desc");

        // Drafts are loaded once up front and looked up per row by conversation jid, instead of
        // one query per conversation.
        Map<String, DraftMessage> draftMap = getDrafts();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IMMessage msg = new IMMessage();
            msg.setFromSubJid(cursor.getString(0));
            msg.setContent(cursor.getString(1));
            msg.setFromUc(cursor.getString(2));
            msg.setTime(cursor.getString(3));
            msg.setRead(cursor.getString(4));
            msg.setIsSystemMssage(cursor.getString(5));
            msg.setName(cursor.getString(6));
            msg.setPersonName(cursor.getString(7));
            // A null topId reads as 0 through getInt, the same value topMessage uses for an
            // unpinned conversation.
            msg.setTopId(cursor.getInt(8));

            DraftMessage draftMessage = draftMap.get(msg.getFromSubJid());

            // A non-empty draft replaces content and time, and protrait is set to "draft_tag" so
            // the list can mark the row; an empty draft leaves the row as stored.
            if (draftMessage != null && !TextUtils.isEmpty(draftMessage.getContent())) {
                msg.setContent(draftMessage.getContent());
                msg.setTime(draftMessage.getSaveTime());
                msg.setProtrait("draft_tag");
            }

            lastMessList.add(msg);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return lastMessList;
    }

    /**
     * True when the current account has any last_message row for the jid; the projection and
     * ordering do not affect the result, since only the count is used.
     */
    public boolean hasSecretaryMessage(String jid) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] projection = {"fromSubJid", "content", "from_uc", "time",
            "isread", "isSystemMssage", "name", "personName"};
        String selection = "followOwner = ? and host = ? and fromSubJid = ?";
        String[] selectionArgs = {ConnectionUtils.loginName,
            ConnectionUtils.host, jid};
        Cursor cursor = db.query(LAST_MESSAGE, projection, selection,
                selectionArgs, null, null, "id desc");
        boolean hasMsg = false;
        if(cursor.getCount()>0){
            hasMsg = true;
        }
        cursor.close();
        return hasMsg;
    }

    /**
     * 根据某人jid从消息表里取与此人的消息
     *
     * @param fromSubJid
     * @return
     */
    public List<IMMessage> getMessagesByFromSubJid(String fromSubJid) {
        // Returns every message of the conversation, newest first and unlimited, filling only the
        // recent-list columns.
        List<IMMessage> lastMessList = new ArrayList<IMMessage>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String[] projection = {"fromSubJid", "content", "from_uc", "time",
                "isread", "isSystemMssage", "name", "personName"};
        String selection = "fromSubJid = ? and followOwner = ? and host = ?";
        String[] selectionArgs = {fromSubJid, ConnectionUtils.loginName,
                ConnectionUtils.host};
        Cursor cursor = db.query(MESSAGE, projection, selection, selectionArgs,
                null, null, "id desc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IMMessage msg = new IMMessage();
            msg.setFromSubJid(cursor.getString(0));
            msg.setContent(cursor.getString(1));
            msg.setFromUc(cursor.getString(2));
            msg.setTime(cursor.getString(3));
            msg.setRead(cursor.getString(4));
            msg.setIsSystemMssage(cursor.getString(5));
            msg.setName(cursor.getString(6));
            msg.setPersonName(cursor.getString(7));
            lastMessList.add(msg);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return lastMessList;
    }

    /**
     * Returns the conversation's file messages oldest first: rows with isfilemsg nonzero or
     * content matching the LIKE pattern, except those whose sendStatus is "fail". A null
     * sendStatus is kept, while a null isfilemsg qualifies only through the content pattern,
     * because comparing NULL is not true.
     */
    public List<IMMessage> getFileMessages(String sendTo) {
        List<IMMessage> messages = new ArrayList<IMMessage>();
        if (sendTo != null) {
            SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                    .getSQLiteDatabase();
            String where = "fromSubJid=? and followOwner=? and host=? and (isfilemsg!=0 or content like '/~#>%~') and (sendStatus is null or sendStatus!='fail')";

            String[] whereValue = {sendTo, ConnectionUtils.loginName, ConnectionUtils.host};
            // msgType appears twice, at 0 and 17; both hold the same column, so the second
            // setMsgType writes the same value again.
            String[] projection = {"msgType", "protrait", "content", "time",
                    "personName", "sendStatus", "fileName", "from_uc",
                    "fileSize", "filePath", "isfilemsg", "isOperated",
                    "isread", "packetId", "id","fileLocalPath","type","msgType"};
            Cursor cursor = db.query(MESSAGE, projection, where, whereValue,
                    null, null, "id asc", null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    IMMessage msg = new IMMessage();
                    msg.setMsgType(cursor.getInt(0));
                    msg.setProtrait(cursor.getString(1));
                    msg.setContent(cursor.getString(2));
                    msg.setTime(cursor.getString(3));
                    msg.setPersonName(cursor.getString(4));
                    msg.setSendStatus(cursor.getString(5));
                    msg.setFromSubJid(sendTo);
                    msg.setFileName(cursor.getString(6));
                    msg.setFromUc(cursor.getString(7));
                    msg.setFileSize(cursor.getString(8));
                    msg.setFilePath(cursor.getString(9));
                    msg.setIsShowDownFile(cursor.getInt(10));
                    msg.setIsOperated(cursor.getString(11));
                    msg.setIsread(cursor.getString(12));
                    msg.setPacketId(cursor.getString(13));
                    msg.setId(cursor.getLong(14));
                    msg.setFileLocalPath(cursor.getString(15));

                    msg.setType(cursor.getInt(16));
                    msg.setMsgType(cursor.getInt(17));

                    messages.add(msg);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }

        return messages;
    }

    // 获取每个最新消息的未读数量
    public Map<String, Integer> getUnReadMessageCount() {
        // Counts unread (isread 0) messages per conversation for the current account. Three unread
        // rows from x and one from y give {x=3, y=1}; rows marked "1" or "2" are not counted and
        // conversations with none are absent.
        Map<String, Integer> map = new HashMap<String, Integer>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String projection[] = new String[]{"fromSubJid",
                "COUNT(fromSubJid) AS count"};
        String selection = "followOwner = ? and host = ? and isread = 0";
        String selectionArgs[] = new String[]{ConnectionUtils.loginName,
            ConnectionUtils.host};
        String groubBy = "fromSubJid";// 指定按fromSubJid分组
        Cursor cursor = db.query(MESSAGE, projection, selection, selectionArgs,
                groubBy, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String fromSubJid = cursor.getString(0);
            int count = cursor.getInt(1);
            map.put(fromSubJid, count);
            cursor.moveToNext();
        }

        if (cursor != null) {
            cursor.close();
        }
        return map;
    }

    // 查找未读消息中@我的会话jid
    public Set<String> getUcIdAtMe() {
        // Collects conversation jids that have unread messages mentioning the user.
        Set<String> set = new HashSet<String>();

        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        String projection[] = new String[]{"fromSubJid", "content"};
        String selection = "followOwner = ? and host = ? and isread = 0";
        String selectionArgs[] = new String[]{ConnectionUtils.loginName,
            ConnectionUtils.host};
        Cursor cursor = db.query(MESSAGE, projection, selection, selectionArgs,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String fromSubJid = cursor.getString(0);
            String content = cursor.getString(1);
            LogUtils.e(cursor.toString());
            // Content containing "@conference" adds the conversation by itself; only otherwise, in
            // a conversation whose jid contains "@conference", does the content need the "[G@FB]"
            // prefix followed by the login name.
            if (content.contains("@conference")) {
                set.add(fromSubJid);
            } else if (fromSubJid.contains("@conference")) {
                // 判断是否@自己
                if (content.contains("[G@FB]" + ConnectionUtils.loginName)) {
                    set.add(fromSubJid);
                }
            }
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return set;
    }


    /**
     * 获取自己拼音名称
     *
     * @return
     */
    public String getSpelling() {
        // Returns the pinyin of the row where isunit is "1" and uc equals the login name, or null
        // when there is none.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String[] project = {"pinyin"};
        String where = "isunit = ? and uc = ?";
        String[] whereValue = {"1", ConnectionUtils.loginName};
        Cursor cursor = db.query(UC_MEMBER, project, where, whereValue, null, null,
                null);
        String spelling = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            spelling = cursor.getString(0);
        }
        cursor.close();
        return spelling;
    }

    /**
     * 获取所有好友.
     *
     * @return
     */
    public List<User> getAllContacts() {
        // Loads every member row of the current login with isunit "0"; nick is stored as the
        // user's name and uc as its UcId.
        List<User> users = new ArrayList<User>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String[] projection = new String[]{"memberName", "jid", "id",
            "memberID", "subreason", "subwaiting", "nick", "avatarurl", "uc"};
        String selection = "username = ? and isunit = ?";
        String[] selectionArgs = {ConnectionUtils.loginName, "0"};
        Cursor cursor = db.query(UC_MEMBER, projection, selection,
                selectionArgs, null, null, null);
        // The loop runs until isAfterLast, so an empty table gives an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            User user = new User();
            user.setMemberName(cursor.getString(0));
            user.setJID(cursor.getString(1));
            user.setId(cursor.getString(2));
            user.setMemberID(cursor.getString(3));
            user.setSubscribReason(cursor.getString(4));
            user.setIsSubscribWaiting(cursor.getString(5));
            user.setName(cursor.getString(6));
            user.setUrl(cursor.getString(7));
            user.setUcId(cursor.getString(8));
            users.add(user);
            cursor.moveToNext();

        }
        cursor.close();
        return users;
    }

    /**
     * 判断好友是否存在，存在且处于等待状态时清除等待标记
     *
     * @param jId
     * @return
     */
    public boolean friendExist(String jId) {
        // Returns true when a non-unit member with this jid exists for the login; if that member's
        // subwaiting is "1", every matching row is reset to 0 first, so the call both checks and
        // clears.
        boolean flag = false;

        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        String[] columns = new String[]{"subwaiting"};
        String selection = "username = ? and isunit = ? and jid = ?";
        String[] selectionArgs = new String[]{ConnectionUtils.loginName, "0",
            jId};
        Cursor cursor = db.query(UC_MEMBER, columns, selection, selectionArgs,
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String subwaiting = cursor.getString(0);
            if ("1".equals(subwaiting)) {
                ContentValues values = new ContentValues();
                values.put("subwaiting", 0);
                db.update(UC_MEMBER, values, selection, selectionArgs);
            }
            flag = true;
            cursor.close();
        } else {
            cursor.close();
            flag = false;
        }
        return flag;
    }

    /**
     * 更新系统消息的回复消息
     *
     * @param fromSubJid
     * @param isOperated
     * @param time
     * @param followOwner
     */
    public void updateSystemMessage(String fromSubJid, String isOperated,
                                    String time, String followOwner) {
        // Uses the passed followOwner instead of the session's loginName, so it can update rows
        // filed under another owner; rows are matched by conversation and exact time.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("isOperated", isOperated);
        String where = "fromSubJid=? and time=? and followOwner=?";
        String[] whereValue = {fromSubJid, time, followOwner};
        db.update(MESSAGE, values, where, whereValue);
    }

    /**
     * 查看此人是不是群组内的人
     *
     * @param userJid
     * @param groupJid
     * @return
     */
    public boolean isGroupUserExist(String userJid, String groupJid,
                                    String home) {
        // home is matched against followOwner; true when any room-person row links this user to
        // this room for that owner.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String selectionselect = "userjid=? and roomjid=? and followOwner=?";
        String[] selectionArgsselect = {userJid, groupJid, home};

        boolean flag = false;
        Cursor cursor = db.query(UC_PERSON, null, selectionselect,
                selectionArgsselect, null, null, null);

        if (cursor.getCount() > 0) {
            flag = true;
        }
        cursor.close();

        return flag;
    }

    /**
     * 判断uc是否在通讯录中
     *
     * @param uc
     * @param memeberId
     * @return
     */
    public boolean isUCExist(String uc, String memeberId) {
        // Looks for uc among non-unit members whose memberID differs from the given one, with null
        // treated as "". Rows with a NULL memberID never pass the != test and are not considered.
        boolean isExist = false;
        if (memeberId == null) {
            memeberId = "";
        }
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String TableNameUCmember = UC_MEMBER;
        String[] columns = new String[]{"uc"};
        String selection = "memberID != ? and isunit = ?";
        String[] selectionArgs = new String[]{memeberId, "0"};
        Cursor cursor = db.query(TableNameUCmember, columns, selection,
                selectionArgs, null, null, null);
        // The comparison is done in Java row by row; the finally block closes the cursor on the
        // early return as well.
        try {
            while (cursor.moveToNext()) {
                if (uc.equals(cursor.getString(cursor.getColumnIndex("uc")))) {
                    isExist = true;
                    return isExist;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExist;
    }


    /**
     * 删除last_message表的某条信息
     */
    public void deleteLastMsgByJid(String jid) {

        // Removes the recent row for the jid in every account and host, and leaves the messages
        // themselves in place.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String where = "fromSubJid = ?";
        String[] whereValue = {jid};
        db.delete(LAST_MESSAGE, where, whereValue);

    }

    /**
     * Returns imageL for the jid, from the last matching row visited; "" for an empty jid or no
     * row.
     */
    public String getAvatarUrlByJid(String jid) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String avatarUrl = "";
        if (TextUtils.isEmpty(jid)) {
            return avatarUrl;
        }

        String TableNameUCmember = UC_MEMBER;
        String[] columns = new String[]{"imageL"};
        String selection = "jid = ?";
        String[] selectionArgs = new String[]{jid};
        Cursor cursor = null;
        // A query or read failure is logged and swallowed, so the caller gets "" or whatever value
        // was read before the error.
        try {
            cursor = db.query(TableNameUCmember, columns, selection,
                    selectionArgs, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                avatarUrl = cursor.getString(0);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            LogUtil.getLogger(getClass()).error(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return avatarUrl;
    }

    /**
     * Returns null for an empty jid or when no member row matches; with several rows, each one
     * overwrites the last, so the final row's values are kept.
     */
    public Vcard getVcardInfoByJid(String jid) {

        Vcard v = null;
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        if (!TextUtils.isEmpty(jid)) {
            Vcard vcard = new Vcard();
            String TableNameUCmember = UC_MEMBER;
            // The single projection string holds three comma-separated columns, which end up in
            // the SELECT list as written, giving indexes 0 to 2 for memberName, imageL and
            // mobile1.
            String[] columns = new String[]{"memberName, imageL, mobile1"};
            String selection = "jid = ?";
            String[] selectionArgs = new String[]{jid};
            Cursor cursor = db
                    .query(TableNameUCmember, columns, selection, selectionArgs,
                            null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    vcard.setName(cursor.getString(0));
                    vcard.setImageL(cursor.getString(1));
                    vcard.setMobile1(cursor.getString(2));
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
                v = vcard;

            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return v;
    }

    /**
     * 更新头像等信息
     *
     * @param jid
     * @return
     */
    public boolean updateAvatarByJid(String jid, String imageL, String imageM, String imageS) {
        // Writes all three image sizes to every row with the jid and returns true if at least one
        // row changed; an empty jid returns false without a query.
        boolean flag = false;
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        if (!TextUtils.isEmpty(jid)) {
            ContentValues values = new ContentValues();
            values.put("imageL", imageL);
            values.put("imageM", imageM);
            values.put("imageS", imageS);
            String where = "jid=?";
            String[] whereValue = {jid};
            int i = db.update(UC_MEMBER, values, where, whereValue);
            if (i > 0){
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 获取memberid
     *
     * @param jid
     * @return
     */
    public String getMemberIdByJid(String jid) {
        // Prefers a row whose username is non-empty: its memberID is returned at once. Otherwise
        // the last row's memberID is kept. Rows (m1,"") then (m2,"bob") give m2; (m1,"") and
        // (m3,"") give m3; no rows give "".
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String memberId = "";
        String TableNameUCmember = UC_MEMBER;
        String[] columns = new String[]{"memberID", "username"};
        String selection = "jid = ?";
        String[] selectionArgs = new String[]{jid};
        Cursor cursor = db.query(TableNameUCmember, columns, selection,
                selectionArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (!TextUtils.isEmpty(cursor.getString(1))) {
                memberId = cursor.getString(0);
                break;
            } else {
                memberId = cursor.getString(0);
            }
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return memberId;
    }

    /**
     * 获取isunit
     *
     * @param jid
     * @return
     */
    public String getIsunitIdByJid(String jid) {
        // Same selection rule as getMemberIdByJid, applied to isunit: the first row with a
        // non-empty username wins, else the last row, else "".
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String isunit = "";
        String TableNameUCmember = UC_MEMBER;
        String[] columns = new String[]{"isunit", "username"};
        String selection = "jid = ?";
        String[] selectionArgs = new String[]{jid};
        Cursor cursor = db.query(TableNameUCmember, columns, selection,
                selectionArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (!TextUtils.isEmpty(cursor.getString(1))) {
                isunit = cursor.getString(0);
                break;
            } else {
                isunit = cursor.getString(0);
            }
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return isunit;
    }


    /**
     * 根据sid更新消息状态
     *
     * @param sid
     * @param updateStatus
     */
    public void updateMsgStatusByProtrait(String sid, String updateStatus) {
        // The protrait column serves as the lookup key sid here; the status change applies in
        // every account.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("sendStatus", updateStatus);
        String selection = "protrait=?";
        String[] selectionArgs = {sid};
        db.update(MESSAGE, values, selection, selectionArgs);
    }

    /**
     * Returns null for an empty sid or no match. Rows come newest first, but each pass overwrites
     * the same object, so the last row visited, the lowest id, supplies the fields: with ids 7 and
     * 3, the result holds row 3.
     */
    public IMMessage getMessageByProtrait(String sid) {
        IMMessage msg = null;

        if (!TextUtils.isEmpty(sid)) {
            SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
            String where = "protrait=? and followOwner=? and host=?";
            String[] whereValue = {sid, ConnectionUtils.loginName, ConnectionUtils.host};
            String[] projection = {"msgType", "protrait", "content", "time",
                    "personName", "sendStatus", "fileName", "from_uc",
                    "fileSize", "isfilemsg","fromSubJid"};
            Cursor cursor = db.query(MESSAGE, projection, where, whereValue,
                    null, null, "id desc", null);
            if (cursor.getCount() != 0) {
                msg = new IMMessage();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    msg.setMsgType(cursor.getInt(0));
                    msg.setProtrait(cursor.getString(1));
                    msg.setContent(cursor.getString(2));
                    msg.setTime(cursor.getString(3));
                    msg.setPersonName(cursor.getString(4));
                    msg.setSendStatus(cursor.getString(5));
                    msg.setFromSubJid(cursor.getString(10));
                    msg.setFileName(cursor.getString(6));
                    msg.setFromUc(cursor.getString(7));
                    msg.setFileSize(cursor.getString(8));
                    msg.setIsShowDownFile(cursor.getInt(9));

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return msg;
    }

    /**
     * Never returns null: with an empty filename or no match an empty IMMessage is returned. As in
     * getMessageByProtrait, the lowest-id matching row supplies the values.
     */
    public IMMessage getMessageByFilename(String filename) {
        IMMessage msg = new IMMessage();

        if (!TextUtils.isEmpty(filename)) {
            SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
            String where = "fileName=? and followOwner=? and host=?";
            String[] whereValue = {filename, ConnectionUtils.loginName, ConnectionUtils.host};
            String[] projection = {"msgType", "protrait", "content", "time",
                    "personName", "sendStatus", "fileName", "from_uc",
                    "fileSize", "isfilemsg","fromSubJid","filePath"};
            Cursor cursor = db.query(MESSAGE, projection, where, whereValue,
                    null, null, "id desc", null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    msg.setMsgType(cursor.getInt(0));
                    msg.setProtrait(cursor.getString(1));
                    msg.setContent(cursor.getString(2));
                    msg.setTime(cursor.getString(3));
                    msg.setPersonName(cursor.getString(4));
                    msg.setSendStatus(cursor.getString(5));
                    msg.setFromSubJid(cursor.getString(10));
                    msg.setFileName(cursor.getString(6));
                    msg.setFromUc(cursor.getString(7));
                    msg.setFileSize(cursor.getString(8));
                    msg.setIsShowDownFile(cursor.getInt(9));
                    msg.setFilePath(cursor.getString(11));

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return msg;
    }

    /**
     * 删除某个人的所有阅后即焚信息，和删除last_message的此人最后一条信息
     * @param jid
     */
    public void delFireMsg(String jid) {
        // Removes the conversation's type-9 messages from both tables; a recent row exists with
        // type 9 when saveMessage last stored such a message.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String where = "fromSubJid=? and followOwner=? and host=? and type = ?";
        String[] whereValue = {jid, ConnectionUtils.loginName,
                ConnectionUtils.host, "9"};
        db.delete(MESSAGE, where, whereValue);
        int rs = db.delete(LAST_MESSAGE, where, whereValue);
        // Only when the recent row itself was removed is a new one built from the newest remaining
        // message; if none remain, the conversation drops out of the recent list.
        if(rs>0){
            IMMessage lastMsg = getLastestMsg(jid);
            if(lastMsg!=null){
                ContentValues values = new ContentValues();
                values.put("protrait", lastMsg.getProtrait());
                values.put("name", lastMsg.getName());
                values.put("fromSubJid", lastMsg.getFromSubJid());
                values.put("content", lastMsg.getContent());
                values.put("time", lastMsg.getTime());
                values.put("isread", lastMsg.getRead());
                values.put("msgType", lastMsg.getMsgType());
                values.put("type", lastMsg.getType());
                values.put("followOwner", ConnectionUtils.loginName);
                values.put("isSystemMssage", "1");
                values.put("host", ConnectionUtils.host);
                values.put("personName", lastMsg.getPersonName());
                values.put("from_uc", lastMsg.getFromUc());
                // The rebuilt row is a fresh insert and receives no topId from the deleted one.
                db.insert(LAST_MESSAGE, null, values);
            }
        }
    }

    /**
     * 获取message表中与某人的最后一条消息
     * @param jid
     */
    private IMMessage getLastestMsg(String jid){
        // Newest message of the conversation by id (LIMIT 1) for the current account, or null when
        // it has none.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        IMMessage msg = new IMMessage();
        String[] projection = {"fromSubJid", "content", "from_uc", "time",
                "isread", "isSystemMssage", "name", "personName", "id"};
        String selection = "fromSubJid = ? and followOwner = ? and host = ?";
        String[] selectionArgs = {jid, ConnectionUtils.loginName,
                ConnectionUtils.host};
        Cursor cursor = db.query(MESSAGE, projection, selection, selectionArgs,
                null, null, "id desc", "1");
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            msg.setFromSubJid(cursor.getString(0));
            msg.setContent(cursor.getString(1));
            msg.setFromUc(cursor.getString(2));
            msg.setTime(cursor.getString(3));
            msg.setRead(cursor.getString(4));
            msg.setIsSystemMssage(cursor.getString(5));
            msg.setName(cursor.getString(6));
            msg.setPersonName(cursor.getString(7));
            msg.setId(cursor.getLong(8));
            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            msg = null;
        }
        return msg;
    }
    /**
     * Deletes the conversation's whole history; with keepLastMessage the recent row stays, with
     * its topId, but with content, sender and name blanked, otherwise it is removed.
     */
    public void deleteMessageHistory(String jid,boolean keepLastMessage) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String where = "fromSubJid=? and followOwner=? and host=?";
        String[] whereValue = {jid, ConnectionUtils.loginName,
                ConnectionUtils.host};
        db.delete(MESSAGE, where, whereValue);
        if (keepLastMessage) {
            ContentValues values = new ContentValues();
            values.put("content", "");
            values.put("from_uc", "");
            values.put("name", "");
            db.update(LAST_MESSAGE, values, where, whereValue);
        } else {
            db.delete(LAST_MESSAGE, where, whereValue);
        }
    }

    /**
     * Pinning shifts every positive topId up by one and gives this conversation 1, so 1 is the
     * most recently pinned. A=1 and B=2, then pin C: A=2, B=3, C=1.
     */
    public void topMessage(String jid,boolean istop){
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        if(istop){
            db.beginTransaction();

            // This shift has no owner or host filter, so pinned rows of all accounts move.
            db.execSQL("UPDATE last_message set topId = topId+1 where topId>0 ");

            String where = "fromSubJid=? and followOwner=? and host=?";
            String[] whereValue = {jid,ConnectionUtils.loginName,ConnectionUtils.host};
            ContentValues values = new ContentValues();
            values.put("topId","1");
            db.update(LAST_MESSAGE, values, where, whereValue);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        else{
            // Unpinning sets 0 without renumbering the others, so gaps can remain; pinned A=2,
            // C=1, unpin C leaves A=2.
            String where = "fromSubJid=? and followOwner=? and host=?";
            String[] whereValue = {jid,ConnectionUtils.loginName,ConnectionUtils.host};
            ContentValues values = new ContentValues();
            values.put("topId",0);
            db.update(LAST_MESSAGE, values, where, whereValue);
        }


    }

    /**
     * Replaces the draft for this (to, from) pair inside one transaction, then makes sure the
     * conversation has a recent row so the draft can appear in the list.
     */
    public void updateAndSaveDraft(DraftMessage dMessage) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        db.beginTransaction();

        String whereclear = "to_id = ? and from_id = ?";
        String[] whereValueclear = {dMessage.getToJid(),dMessage.getFromJid()};
        Cursor cg = db.query(DRAFT_MESSAGE, null, whereclear, whereValueclear, null, null, null);
        if (cg.getCount()>0) {
            db.delete(DRAFT_MESSAGE, whereclear, whereValueclear);
        }
        cg.close();

        ContentValues values = new ContentValues();
        values.put("to_id",dMessage.getToJid());
        values.put("from_id",dMessage.getFromJid());
        values.put("content",dMessage.getContent());
        values.put("save_time",dMessage.getSaveTime());

        // The transaction makes the delete and insert commit together, so readers never see the
        // pair without a draft in between.
        db.insert(DRAFT_MESSAGE, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();

        //插入last_message表
        String where = "fromSubJid=? and followOwner=? and host=?";
        String[] whereValue = {dMessage.getToJid(),
                ConnectionUtils.loginName, ConnectionUtils.host};
        Cursor cursor = db.query(LAST_MESSAGE, null, where, whereValue,
                null, null, null);
        // A new recent row gets empty content; getLastMessages then shows the draft text through
        // its overlay. An existing row is left unchanged.
        if(cursor.getCount()<=0){
            ContentValues values1 = new ContentValues();
            values1.put("fromSubJid",dMessage.getToJid());
            values1.put("content","");
            values1.put("time",dMessage.getSaveTime());
            values1.put("followOwner", ConnectionUtils.loginName); // 谁收到的消息
            values1.put("isSystemMssage", "1"); // 默认系统消息 inner or outer
            values1.put("host", ConnectionUtils.host);
            values1.put("name",dMessage.getName());
            values1.put("isRead","1");

            db.insert(LAST_MESSAGE, null, values1);
        }

        cursor.close();

    }

    /**
     * The sender key is FecUtil.getMyJid(), while updateAndSaveDraft stores whatever from jid the
     * DraftMessage carries.
     */
    public void deleteDraft(String jid) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String where = "to_id = ? and from_id = ?";
        String[] whereValue = {jid,FecUtil.getMyJid()};
        db.delete(DRAFT_MESSAGE, where, whereValue);
    }


    /**
     * Returns the stored draft text for the conversation, or "" when none exists.
     */
    public String getDraftContent(String jid) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();
        String where = "to_id = ? and from_id = ?";
        String[] whereValue = {jid,FecUtil.getMyJid()};
        String[] project = {"content"};
        Cursor cursor = db
                .query(DRAFT_MESSAGE, project, where, whereValue, null, null, null);
        String contentString = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            contentString=cursor.getString(0);
        }
        cursor.close();
        return contentString;
    }

    /**
     * Maps recipient jid to draft for the current user; if two rows share a to_id, the one read
     * later replaces the earlier one.
     */
    public Map<String,DraftMessage> getDrafts(){
        Map<String,DraftMessage> map = new HashMap<String, DraftMessage>();

        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] projection = {"to_id", "content", "save_time"};
        String selection = "from_id = ?";
        String[] selectionArgs = {FecUtil.getMyJid()};
        Cursor cursor = db.query(DRAFT_MESSAGE, projection, selection, selectionArgs, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DraftMessage draftMessage = new DraftMessage();
            draftMessage.setToJid(cursor.getString(0));
            draftMessage.setContent(cursor.getString(1));
            draftMessage.setSaveTime(cursor.getString(2));
            map.put(draftMessage.getToJid(), draftMessage);
            cursor.moveToNext();
        }
        cursor.close();

        return map;
    }


    /**
     * push过来的消息都保存在push_message表中
     * @param msg
     */
    public void savePushMessage(IMMessage msg){
        // Stores a push message unless a row with the same messageId already exists; the check and
        // the insert are separate statements.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("messageId",msg.getPacketId());
        values.put("sender",msg.getFromSubJid());
        values.put("receiver",msg.getFollowOwner());
        values.put("content",msg.getContent());
        values.put("messageType",msg.getMsgType());
        values.put("time",msg.getTime());
        values.put("roomSender",msg.getPersonName());

        String selection = "messageId=? ";
        String[] selectionArgs = {String.valueOf(msg.getPacketId())};
        Cursor cursor = db.query(PUSH_MESSAGE,
                null, selection, selectionArgs, null, null, null);

        if(cursor.getCount() == 0) {
            db.insert(PUSH_MESSAGE,null,values);
        }

        if (cursor != null) {
            cursor.close();
        }
    }
    /**
     * 删除某接收者的所有push消息
     * @param receiver
     */
    public void deletePushMessages(String receiver){
        // Deletes every push message stored for this receiver.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String where = "receiver = ?";
        String[] whereValue = {receiver};
        db.delete(PUSH_MESSAGE, where, whereValue);
    }

    /**
     * 得到所有消息push消息的数量
     */
    public int getCountPushMessage(String receiver){
        // Counts the union of this receiver's push message ids and the packetIds of unread
        // messages from every account. Push [a, b] and unread [b, c] give 3; duplicates already
        // inside the push list are not removed.
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String selection = "receiver=?";
        String[] selectionArgs = { receiver };
        String[] project = { "messageId", "sender", "receiver", "content",
                "messageType", "time", "roomSender" };
        Cursor cursor = db.query(PUSH_MESSAGE, project, selection, selectionArgs,
                null, null, null, null);

        List<String> pushlist = new ArrayList<>();
        List<String> unreadlist = getUnReadMessage();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            pushlist.add(cursor.getString(0));
            cursor.moveToNext();
        }

        Log.i("xiaomipush","push_message size="+pushlist.size());

        // contains scans the whole list each time, so the merge cost grows with the product of the
        // two list sizes.
        for (int i = 0; i <unreadlist.size() ; i++) {
            if(!pushlist.contains(unreadlist.get(i))){
                pushlist.add(unreadlist.get(i));
            }
        }

        cursor.close();

        return pushlist.size();
    }
    /**
     * packetIds of every message at isread "0", with no account or host filter; a null packetId is
     * added as a null entry.
     */
    public List<String> getUnReadMessage(){
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        List<String> list = new ArrayList<>();
        String selection = "isread = ?";
        String[] selectionArgs = { "0" };
        String[] project = { "packetId"};
        Cursor cursor = db.query(MESSAGE, project, selection, selectionArgs,
                null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        Log.i("xiaomipush","unread size="+list.size());
        return list;
    }
}
