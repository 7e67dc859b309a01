/*
 * Supports a database inspection view. getTables lists the user tables from sqlite_master and
 * records each table's column names in the static tableAndColumnName map. getValues reads every
 * row of one table as strings, along with the pixel width each column needs when drawn with a
 * given TextPaint. Only getTables fills the map, so any caller that takes column lists from it
 * needs getTables to have run first. getInstance exposes one shared instance.
 */
package com.fenvero.acrophone.xmpp.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bw.acrophone.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugDao {
    /**
     * Keyed by table name. Each getTables call overwrites entries one by one without clearing the
     * map, so entries for tables that no longer exist remain.
     */
    public static Map<String, List<String>> tableAndColumnName = new HashMap<String, List<String>>();
    private static final DebugDao instance = new DebugDao();
    
    public static DebugDao getInstance(){
        return instance;
    }

    public List<String> getTables() {

        List<String> list = new ArrayList<String>();

        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();

        // type='table' leaves out indexes, views and triggers, and ordering by name returns the
        // tables alphabetically.
        String sql = "select name, sql from sqlite_master where type='table' order by name";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String tableName = cursor.getString(0);
            // Skips Android's locale metadata table and SQLite's autoincrement counter table.
            if (!"android_metadata".equals(tableName) && !"sqlite_sequence".equals(tableName)) {
                String tableSql = cursor.getString(1);
                // Column names are taken from the backtick-quoted identifiers in the CREATE statement
                String regex = "\\`[a-z0-9A-Z_]*\\`";
                Pattern pattern = Pattern.compile(regex);
                Matcher m = pattern.matcher(tableSql);
                List<String> column = new ArrayList<String>();
                while (m.find()) {
                    String item = m.group();
                    // Every backtick-quoted identifier is matched, including the table name. For
                    // example, CREATE TABLE `t` (`id` INTEGER, `name` TEXT) gives t, id, name.
                    // Repeated names are kept only once, in the order they first appear.
                    if (!column.contains(item.substring(1, item.length() - 1))) {
                        column.add(item.substring(1, item.length() - 1));
                    }
                }
                tableAndColumnName.put(tableName, column);
                list.add(tableName);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns one list of strings per row, followed by a final list of column widths. Rows are
     * sorted by id descending when a column named id (in any case) is present, otherwise by the
     * first column descending. Without an id column, an empty column list makes column.get(0)
     * throw.
     */
    public List<List<String>> getValues(TextPaint textPaint, String tableName, List<String> column) {

        List<List<String>> list = new ArrayList<List<String>>();
        // Widths are kept as decimal strings and start at the measured width of each column
        // header.
        List<String> maxNums = new ArrayList<String>();
        boolean hasId = false;

        for (String item : column) {
            if (!hasId && item.equalsIgnoreCase("id")) {
                hasId = true;
            }
            maxNums.add((int) (textPaint.measureText(item)) + "");
        }
        SQLiteDatabase sqLiteDatabase = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        Cursor cursor = sqLiteDatabase.query(tableName, column.toArray(new String[column.size()]), null, null, null,
        		null, (hasId ? "id desc" : column.get(0) + " desc"), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            List<String> valueList = new ArrayList<String>();
            for (int i = 0; i < column.size(); i++) {
                String value = cursor.getString(i);

                // Shorten long portrait data for display
                if (tableName.equals("message") && column.get(i).equals("protrait")) {
                    if (value != null && value.length() > 100) {
                        // Example: a 150-character value becomes its first 10 characters, "...",
                        // and its last 10, for 23 characters in all.
                        value = value.substring(0, 10) + "..."
                                + value.substring(value.length() - 10);
                    }
                }

                // Null or empty cells are measured as if they showed the word null, so the column
                // is wide enough for that placeholder.
                int width = (int) (textPaint.measureText("null"));
                if (!TextUtils.isEmpty(value)) {
                    width = (int) (textPaint.measureText(value));
                }
                valueList.add(value);
                if (maxNums.size() > i) {
                    if (Integer.parseInt(maxNums.get(i)) < width) {
                        maxNums.set(i, width + "");
                    }
                } else {
                    maxNums.add(width + "");
                }
            }
            list.add(valueList);
            cursor.moveToNext();
        }
        // Last row holds the maximum text width of each column
        list.add(maxNums);
        if (cursor != null) {
            cursor.close();
        }
        // When the table has no rows, the result holds only the widths row.
        return list;
    }
}
