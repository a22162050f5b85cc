/*
 * Keeps one maximum amount in its own SQLite file, maxs.db, in table maxs with columns id and
 * maxamount. insertMaxAmount creates the row on first use and overwrites row 1 afterwards, and
 * getMaxNumber reads it back, giving 0.0 when absent. Every method opens the writable database and
 * closes it before returning.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MaxController extends SQLiteOpenHelper{
//All Static variables
    
    // Database Name
    private static final String DATABASE_NAME = "maxs.db";
    
    // Max amount table name
    private static final String TABLE_MAXS = "maxs";
    
    // Max amount table column names
    private static final String KEY_ID = "id";
    private static final String KEY_MAX = "maxamount";
    
    
    public MaxController(Context applicationcontext) {
        // Version 1; raising it runs onUpgrade, which drops and recreates the table, losing the
        // stored amount.
        super(applicationcontext, DATABASE_NAME, null, 1);
    }
    //Creates Table
    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        query = "CREATE TABLE " + TABLE_MAXS + " ( " +
                KEY_ID+" INTEGER PRIMARY KEY, " + KEY_MAX+" DOUBLE )";
        database.execSQL(query);
    }
    
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query;
        query = "DROP TABLE IF EXISTS " + TABLE_MAXS;
        database.execSQL(query);
        onCreate(database);
    }
    
    /**
     * Insert the max amount into SQLite DB, or update it if a row already exists
     * @param initialMax
     */
    public void insertMaxAmount(Double initialMax){
    	// The insert gives no id, so SQLite assigns 1 to the first row of an empty table, the row
    	// the update and getMaxNumber target.
    	if(maxAmountCount() == 0 ){
	    	SQLiteDatabase database = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(KEY_MAX, initialMax);
	        database.insert(TABLE_MAXS, null, values);
	        database.close();
    	}else{
    		SQLiteDatabase database = this.getWritableDatabase();
    		// The value is spliced in quotes; with DOUBLE (REAL) affinity, SQLite stores
    		// numeric-looking text as a number.
    		String updateQuery = "UPDATE "+TABLE_MAXS+" SET "+KEY_MAX+" = '" + initialMax + "' WHERE id= 1 ";
    		Log.d("query", updateQuery);
    		database.execSQL(updateQuery);
    		database.close();
    	}
    }
    
     public Double getMaxNumber(){
    	Double max_amount = 0.0;
    	String selectQuery = "SELECT  * FROM " + TABLE_MAXS+" WHERE id = 1";
    	SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
    	if (cursor.moveToFirst()) {
                // Column 1 of SELECT * is maxamount; its text is parsed back into a Double.
                max_amount = Double.parseDouble(cursor.getString(1)) ;
        }
    	cursor.close();
    	database.close();
    	return max_amount;
    }
    
     public int maxAmountCount(){
     	 int count;
     	String selectQuery = "SELECT  * FROM " + TABLE_MAXS;
     	SQLiteDatabase database = this.getWritableDatabase();
         Cursor cursor = database.rawQuery(selectQuery, null);
     	  // Counts every row, not only row 1.
     	  count  = cursor.getCount();
     	cursor.close();
     	database.close();
     	return count;
     }
     
     /**
      * Unlike insertMaxAmount, this changes nothing when row 1 does not exist yet.
      */
     public void updateMaxAmount(Double maxNumber){
    	 SQLiteDatabase database = this.getWritableDatabase();
		String updateQuery = "UPDATE "+TABLE_MAXS+" SET "+KEY_MAX+" = '" + maxNumber + "' WHERE id= 1 ";
		Log.d("query", updateQuery);
		database.execSQL(updateQuery);
		database.close();
     }
}
