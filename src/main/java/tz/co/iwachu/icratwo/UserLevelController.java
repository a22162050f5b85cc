/*
 * Stores the signed-in user's level and username in a one-row SQLite table in userlevel.db, so
 * other classes can branch on the level and tag records with the username. insertLevel writes the
 * row, adding it when the table is empty and otherwise overwriting the row with id 1. getLevel and
 * getUsername read back that same row. Each read or write method opens the database for its own
 * statements and closes it before returning.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UserLevelController extends SQLiteOpenHelper {

	public UserLevelController(Context applicationcontext)
	{
		super(applicationcontext, "userlevel.db", null, 1);
	}
	
	//Creates Table
	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		String query = "CREATE TABLE  userlevel ( id INTEGER PRIMARY KEY, level VARCHAR, username VARCHAR )";
		database.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
		// Any version change drops the table and its stored row, so the level must be written
		// again after an upgrade.
		String query = "DROP TABLE IF EXISTS userlevel";
		database.execSQL(query);
		onCreate(database);
	}
	
	
	/**
	 * Inserting or updating the user level in our local db
	 * */
	public void insertLevel(String level, String username) {

		// The insert runs only on an empty table, so repeated calls keep a single row; SQLite
		// gives the first row of an empty table id 1, which the update and the getters then
		// target.
		if(levelCount()==0){
			SQLiteDatabase database = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("level", level);
			values.put("username", username);
			// Inserting Row
			database.insert("userlevel", null, values);
			database.close(); // Closing database connection
		}else{
			SQLiteDatabase database = this.getWritableDatabase();
			String query = "UPDATE userlevel SET level = ?, username = ?  WHERE id= 1 ";
			Log.d("query", query);
			database.execSQL(query, new Object[] { String.valueOf(level),
					String.valueOf(username) });
			database.close();
		}
		
	}
	
	public String getLevel(){
		String level = "";
		String selectQuery = "SELECT  * FROM userlevel WHERE id = 1";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			// Column 1 is level, following the id, level, username order of the CREATE statement;
			// with no row the empty string is returned.
			level = cursor.getString(1);
		}
		// closing connection
		cursor.close();
		database.close();

		// returns the user level
		return level;
	}
	public String getUsername(){
		String username = "";
		String selectQuery = "SELECT  * FROM userlevel WHERE id = 1";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			username = cursor.getString(2);
		}
		// closing connection
		cursor.close();
		database.close();

		// returns the username
		return username;
	}
	
	/**
	 * Getting user row count
	 * */
	public int levelCount() {
		
		String countQuery = "SELECT  * FROM userlevel";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		database.close();
		return count;
	}
}
