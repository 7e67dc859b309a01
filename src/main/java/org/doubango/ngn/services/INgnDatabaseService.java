/*
 * Gives services access to the application's SQLite database.
 */
package org.doubango.ngn.services;

import android.database.sqlite.SQLiteDatabase;

public interface INgnDatabaseService extends INgnBaseService{
	SQLiteDatabase getSQLiteDatabase();
}
