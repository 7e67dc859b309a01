/*
 * Tracks which group files have been downloaded, as rows of the ucgroupfile table identified by
 * group id, file name, ftp name and uc. insertDownloadFile records a download, isDownloaded checks
 * for a row matching all four values, and deleteDownloadFile removes matching rows. All three use
 * the shared database from Engine.
 */
package com.fenvero.acrophone.xmpp.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bw.acrophone.Engine;

public class GroupFileDao {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GroupFileDao dao = null;

    private final String GROUP_FILE_TABLE = "ucgroupfile";

    public static GroupFileDao getInstance() {
        if (dao == null) {
            dao = new GroupFileDao();
            
        }
        return dao;
    }

    public void insertDownloadFile(String groupId, String fileName,
            String ftpName, String uc) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        values.put("filename", fileName);
        values.put("ftpname", ftpName);
        values.put("uc", uc);
        // No duplicate check is made, so recording the same file twice stores two rows.
        // isDownloaded still returns true, and deleteDownloadFile removes both rows.
        db.insert(GROUP_FILE_TABLE, null, values);
    }

    public boolean isDownloaded(String groupId, String fileName,
            String ftpName, String uc) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String whereClause = "groupid = ? and filename = ? and ftpname = ? and uc = ?";
        // All four values must match exactly for a row to count.
        String[] whereArgs = { groupId, fileName, ftpName, uc };
        String[] columns = { "id" };
        Cursor cursor = db.query(GROUP_FILE_TABLE, columns, whereClause,
                whereArgs, null, null, null,null);
        boolean isDownload = false;
        if (cursor.getCount() > 0) {
            isDownload = true;
        }
        if(cursor!=null){
            cursor.close();
        }
        return isDownload;
    }

    public void deleteDownloadFile(String groupId, String fileName,
            String ftpName, String uc) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String whereClause = "groupid = ? and filename = ? and ftpname = ? and uc = ?";
        String[] whereArgs = { groupId, fileName, ftpName, uc };
        // Removes every row matching all four values, and does nothing when none match.
        db.delete(GROUP_FILE_TABLE, whereClause, whereArgs);
    }
}
