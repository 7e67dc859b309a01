/*
 * Reads and writes rows of the "accident" table in the shared SQLite database from Engine's
 * database service, mapping eleven columns to and from an Accident bean. getAccidentList returns
 * every row. getAccidentByEid returns the row for one eid, or null. saveAccident keeps at most one
 * row per eid by deleting any existing match before inserting. Each method fetches the database
 * itself, so the only state shared between calls is the table name.
 */
package com.fenvero.acrophone.xmpp.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bw.acrophone.Engine;
import com.fenvero.acrophone.xmpp.data.bean.Accident;

import java.util.ArrayList;
import java.util.List;

public class AccidentDao {
    /**
     * Table name used by all three methods.
     */
    private final String ACCIDENT = "accident";

    public List<Accident> getAccidentList() {
        List<Accident> list = new ArrayList<Accident>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        // The order of this array fixes the cursor indexes below: 0 is position, 2 is id (read as
        // int), and 6 and 7 are lng and lat (read as double). Reordering it means changing every
        // getter index to match.
        String[] columns = {"position", "uri", "id", "eid", "title", "type", "lng", "lat", "date", "distance", "affect"};
        Cursor cursor = db.query(ACCIDENT, columns, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        Accident accident;
        while (!cursor.isAfterLast()) {
            accident = new Accident();
            accident.setPosition(cursor.getString(0));
            accident.setUri(cursor.getString(1));
            accident.setId(cursor.getInt(2));
            accident.setEid(cursor.getString(3));
            accident.setTitle(cursor.getString(4));
            accident.setType(cursor.getString(5));
            accident.setLng(cursor.getDouble(6));
            accident.setLat(cursor.getDouble(7));
            accident.setDate(cursor.getString(8));
            accident.setDistance(cursor.getString(9));
            accident.setAffect(cursor.getString(10));
            list.add(accident);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no row has this eid; if several rows did, only the first one is read.
     */
    public Accident getAccidentByEid(String eid) {
        Accident accident;
        // Same column order as getAccidentList, so the same indexes apply.
        String[] columns = {"position", "uri", "id", "eid", "title", "type", "lng", "lat", "date", "distance", "affect"};
        String selection = "eid = ?";
        String[] selectionArgs = {eid};
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        Cursor cursor = db.query(ACCIDENT, columns, selection, selectionArgs, null, null, null);

        // The count is checked before moveToFirst, so an empty result skips straight to the null
        // branch.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            accident = new Accident();
            accident.setPosition(cursor.getString(0));
            accident.setUri(cursor.getString(1));
            accident.setId(cursor.getInt(2));
            accident.setEid(cursor.getString(3));
            accident.setTitle(cursor.getString(4));
            accident.setType(cursor.getString(5));
            accident.setLng(cursor.getDouble(6));
            accident.setLat(cursor.getDouble(7));
            accident.setDate(cursor.getString(8));
            accident.setDistance(cursor.getString(9));
            accident.setAffect(cursor.getString(10));
            cursor.close();
            return accident;

        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * The bean's id is not written, so the stored id is whatever the table definition supplies on
     * insert.
     */
    public void saveAccident(Accident accident) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        
        ContentValues values = new ContentValues();
        values.put("eid", accident.getEid());
        values.put("position", accident.getPosition());
        values.put("uri", accident.getUri());
        values.put("title", accident.getTitle());
        values.put("type", accident.getType());
        values.put("lng", accident.getLng());
        values.put("lat", accident.getLat());
        values.put("date", accident.getDate());
        values.put("affect", accident.getAffect());
        values.put("distance", accident.getDistance());
        
        String whereClause = "eid=?";
        String[] whereArgs = {accident.getEid()};
        // Only existence matters for the lookup, so just the eid column is fetched.
        String[] columns = {"eid"};
        Cursor cursor = db.query(ACCIDENT, columns, whereClause, whereArgs,
                null, null, null);
        // Replace any existing row with the same eid
        if (cursor.getCount() > 0) {
            // Deletes every row with this eid, so a save never leaves a second row for the same
            // eid.
            db.delete(ACCIDENT, whereClause, whereArgs);
        }
        db.insert(ACCIDENT, null, values);
        if (cursor != null) {
        cursor.close();
        }
    }
}
