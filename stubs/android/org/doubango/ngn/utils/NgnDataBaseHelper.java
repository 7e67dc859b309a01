/*
 * Stand-in for the SIP engine's database helper (not served): opens the named SQLite database and
 * creates the tables it is handed, each row {table name, column and key definitions}, then stores
 * the engine's default user statuses (NgnDatabaseService.DEFAULTSTATUSLIST, one statement at a
 * time). A new version number recreates them from those definitions.
 */
package org.doubango.ngn.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.doubango.ngn.services.impl.NgnDatabaseService;

public class NgnDataBaseHelper extends SQLiteOpenHelper {
	private static final String TAG = NgnDataBaseHelper.class.getCanonicalName();

	private final String[][] mTables;
	private SQLiteDatabase mDatabase;

	public NgnDataBaseHelper(Context context, String name, int version, String[][] tables) {
		super(context, name, null, version);
		mTables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] table : mTables) {
			Log.d(TAG, "creating table " + table[0]);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table[0] + " (" + table[1] + ")");
		}
		for (String status : NgnDatabaseService.DEFAULTSTATUSLIST) {
			db.execSQL(status);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "upgrading from version " + oldVersion + " to " + newVersion);
		dropTables(db);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	private void dropTables(SQLiteDatabase db) {
		for (String[] table : mTables) {
			db.execSQL("DROP TABLE IF EXISTS " + table[0]);
		}
	}

	/**
	 * The one writable database all callers share, opened (and created or upgraded) on first use.
	 */
	public synchronized SQLiteDatabase getSQLiteDatabase() {
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = getWritableDatabase();
		}
		return mDatabase;
	}
}
