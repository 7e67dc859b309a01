/*
 * Queries group-chat data. Two methods read the uc_room table: the rooms followed by the logged-in
 * user, and one room's name. isNoProcess checks the message table for unhandled join requests.
 * Each method opens its own cursor on the shared database and closes it before returning.
 */
package com.fenvero.acrophone.xmpp.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bw.acrophone.Engine;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.model.UcRoom;

import java.util.ArrayList;
import java.util.List;

public class GroupDao {
  public List<UcRoom> getUcGroups() {
    SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
    // Only indexes 0, 1, 4 and 6 are read below, so title, announcement and image style are not
    // copied into UcRoom.
    String[] columns = {"roomjid", "room_name", "room_title", "room_announcement", "room_msg_style",
        "room_img_style", "followOwner"};
    // Filters rows to followOwner equal to the current user's jid, so only that user's rooms are
    // returned.
    String[] selectionArgs = {XmppUtil.getMyJid()};
    Cursor cursor = db.query("uc_room", columns, "followOwner = ?", selectionArgs, null, null, null);
    List<UcRoom> list = new ArrayList<UcRoom>();
    cursor.moveToFirst();
    UcRoom room;
    while (!cursor.isAfterLast()) {
      room = new UcRoom();
      room.setRoomJid(cursor.getString(0));
      room.setRoomName(cursor.getString(1));
      // A room_msg_style of 0 maps to "accept"; any other value maps to "refuse".
      if (cursor.getInt(4) == 0)
        room.setRoomMsgStyle("accept");
      else
        room.setRoomMsgStyle("refuse");
      room.setRoomOwner(cursor.getString(6));
      list.add(room);
      cursor.moveToNext();
    }

    cursor.close();
    return list;
  }

  /**
   * Returns an empty string when no room matches, and the first row's name if several do.
   */
  public String getRoomNameByJid(String groupJid) {
    String roomName = "";
    String[] columns = {"room_name"};
    String selection = "roomjid = ?";
    String[] selectionArgs = {groupJid};
    SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
    Cursor cursor = db.query("uc_room", columns, selection, selectionArgs, null, null, null);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      roomName = cursor.getString(0);
    }
    cursor.close();
    return roomName;
  }

  /**
   * True when at least one message row records personJid registering for roomJid under the current
   * login name and host with isOperated "0". Only the row count matters; the fetched isread column
   * is never read.
   */
  public boolean isNoProcess(String roomJid, String personJid) {
    String[] columns = {"isread"};
    String selection = "registRoomJid = ? and registPersonJid = ? and followOwner = ? and host = ? and isOperated = ?";
    String[] selectionArgs =
        {roomJid, personJid, ConnectionUtils.loginName, ConnectionUtils.host, "0"};
    boolean isnot = false;
    SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
    Cursor cursor = db.query("message", columns, selection, selectionArgs, null, null, null);


    if (cursor.getCount() > 0) {
      isnot = true;
    }
    cursor.close();
    return isnot;
  }
}
