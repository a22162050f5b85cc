/*
 * Keeps a single receipt counter in a local SQLite table, always in the row with id 1. Callers
 * seed it once through insertReceiptNumber, read it with getLastReceiptNumber and advance it with
 * updateLastNumber, and each method opens and closes its own database handle.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ReceiptController extends SQLiteOpenHelper{
	
		public ReceiptController(Context applicationcontext) {
			super(applicationcontext, "receipts.db", null, 1);
		}
		//Creates Table
		@Override
		public void onCreate(SQLiteDatabase database) {
			String query;
			query = "CREATE TABLE receipts ( " + "id INTEGER PRIMARY KEY, lastNumber INTEGER )";
			database.execSQL(query);
		}
		@Override
		public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
			String query;
			// Any version change drops and recreates the table, so the stored counter is lost and
			// reads return 0 until it is seeded again.
			query = "DROP TABLE IF EXISTS receipts";
			database.execSQL(query);
			onCreate(database);
		}
		
		public void insertReceiptNumber(Integer initialNumber){
			// Seeding happens only while the counter reads 0, so a later call with another start
			// value leaves a running counter untouched.
			if (getLastReceiptNumber().equals(0)) {
				SQLiteDatabase database = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				// row 1 is the only one read, so a stored 0 is replaced, not joined by a second row
				values.put("id", 1);
				values.put("lastNumber", initialNumber);
				database.insertWithOnConflict("receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				database.close();
			}
		}
		
		public Integer getLastReceiptNumber(){
	        String selectQuery = "SELECT  * FROM receipts WHERE id = 1";
	        SQLiteDatabase database = this.getWritableDatabase();
	        Cursor cursor = database.rawQuery(selectQuery, null);
	        Integer last_number = 0;
	        // With no row yet the method returns 0; column 1 is lastNumber, read as text and
	        // parsed.
	        if (cursor.moveToFirst()) {
	            last_number = Integer.parseInt(cursor.getString(1));
	        }
	        cursor.close();
	        database.close();
	        return last_number;
	    }
		
		public void updateLastNumber(Integer lnumber){
			SQLiteDatabase database = this.getWritableDatabase();
			// Touches only row 1; if that row was never inserted, no row changes and the counter
			// still reads 0.
			String updateQuery = "UPDATE receipts SET lastNumber = '" + lnumber + "' WHERE id= 1 ";
			Log.d("query",updateQuery);
			database.execSQL(updateQuery);
			database.close();
		}


}
