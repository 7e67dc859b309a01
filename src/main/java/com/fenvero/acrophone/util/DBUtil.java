/*
 * Returns the SQLite database from the Engine singleton's database service.
 */
package com.fenvero.acrophone.util;

import android.database.sqlite.SQLiteDatabase;

import com.bw.acrophone.Engine;

public class DBUtil {
    public static SQLiteDatabase getDB(){
        return Engine.getInstance().getDatabaseService().getSQLiteDatabase();
    }
}
