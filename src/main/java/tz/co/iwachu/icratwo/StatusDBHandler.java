/*
 * Keeps one status text in a local SQLite table, read and updated only at row id 1. updateStatus
 * changes nothing until insertStatus has put a first row into the empty table, which gets id 1.
 * getStatusCount tells whether that row exists yet.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Holds the app's status ("Active" or "Blocked") in row id 1 of status.db.
 */
public class StatusDBHandler extends SQLiteOpenHelper {

	public StatusDBHandler(Context applicationcontext) {
		super(applicationcontext, "status.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String query = "CREATE TABLE status ( id INTEGER PRIMARY KEY, status VARCHAR )";
		database.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
		String query = "DROP TABLE IF EXISTS status";
		database.execSQL(query);
		onCreate(database);
	}

	/**
	 * Another insert adds rows with ids 2, 3 and onward, which getStatusValue and updateStatus
	 * never read.
	 */
	public void insertStatus(String status) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", status);
		database.insert("status", null, values);
		database.close();
	}

	/**
	 * Returns "" when no row exists.
	 */
	public String getStatusValue() {
		String status = "";
		String selectQuery = "SELECT  * FROM status WHERE id = 1";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			// Column 1 is the status text.
			status = cursor.getString(1);
		}
		cursor.close();
		database.close();
		return status;
	}

	/**
	 * A result above 1 means insertStatus ran more than once.
	 */
	public int getStatusCount() {
		String selectQuery = "SELECT  * FROM status";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		int count = cursor.getCount();
		cursor.close();
		database.close();
		return count;
	}

	public void updateStatus(String status) {
		SQLiteDatabase database = this.getWritableDatabase();
		// The status is bound as a parameter. With no row 1 present, nothing changes and no error
		// is raised.
		String updateQuery = "UPDATE status SET status = ? WHERE id= 1 ";
		Log.d("query", updateQuery);
		database.execSQL(updateQuery, new Object[]{status});
		database.close();
	}
}
