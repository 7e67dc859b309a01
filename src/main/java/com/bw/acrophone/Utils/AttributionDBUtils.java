/*
 * Looks up number attribution in a SQLite file at a fixed path under the app's data directory.
 * Each call opens its own read-write connection and closes it before returning.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AttributionDBUtils {
    public static final String PACKAGE_NAME = "com.bw.acrophone";
    public static String dbDirPath;
    public static String dbName;
    public static String dbFilePath;
    
    static{
    	// Puts /data in front of the data directory path, so where that directory is /data the
    	// file is /data/data/com.bw.acrophone/dbmobile.db.
    	dbDirPath = "/data" + Environment.getDataDirectory().getAbsolutePath()
                + "/" + PACKAGE_NAME;
    	dbName = "dbmobile.db";
    	dbFilePath= AttributionDBUtils.dbDirPath + "/" + AttributionDBUtils.dbName;
    }

    public static  SQLiteDatabase openDataBase(Context context) {
    	// The context is not used. Opening throws SQLiteException if the file cannot be opened,
    	// and checkDataBaseOfName can test for the file first.
    	return SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static  String queryAttribution(Context context, String number) {
    	Log.v("Acrophone", "queryAttribution in number = " + number);
    	SQLiteDatabase dbdb = openDataBase(context);
        // Matches MobileNumber exactly and returns MobileArea from the first row, or null when no
        // row matches.
        Cursor cr = dbdb.query("Dm_Mobile", new String[] {
                "MobileArea"
        }, "MobileNumber = ?", new String[] {
                number
        }, null, null, null);

        String mobileArea = null;
        if (cr != null) {
          if (cr.moveToFirst()) {
            mobileArea = cr.getString(cr.getColumnIndex("MobileArea"));
          }
          cr.close();
        }
        dbdb.close();
    	Log.v("Acrophone", "queryAttribution in mobileArea = " + mobileArea);
        return mobileArea;
    }
    
    public static  String queryAttributionAreaCode(Context context, String number) {
    	Log.v("Acrophone", "queryAttribution in number = " + number);
    	SQLiteDatabase dbdb = openDataBase(context);
        // Same lookup, but keyed on the AreaCode column while still returning MobileArea.
        Cursor cr = dbdb.query("Dm_Mobile", new String[] {
                "MobileArea"
        }, "AreaCode = ?", new String[] {
                number
        }, null, null, null);

        String mobileArea = null;
        if (cr != null) {
          if (cr.moveToFirst()) {
            mobileArea = cr.getString(cr.getColumnIndex("MobileArea"));
          }
          cr.close();
        }
        dbdb.close();
    	Log.v("Acrophone", "queryAttribution in mobileArea = " + mobileArea);
        return mobileArea;
    }
    
    public static void insertRandom(Context context){
    	SQLiteDatabase db = openDataBase(context);
    	try{ 
    		if(db.isOpen()){
    			// Gives every row of both tables a new random randNum. Errors are printed and
    			// skipped, and the connection is closed either way.
    			db.execSQL("update signalName set randNum=Random(*)"); 
    			db.execSQL("update doubleName set randNum=Random(*)");
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		db.close();
    	}
    }
    
    public static boolean checkDataBaseOfName() {  
        // Only checks that the file exists, not that it opens.
        File dbfile = new File(dbFilePath);
        return dbfile.exists();  
    } 
}
