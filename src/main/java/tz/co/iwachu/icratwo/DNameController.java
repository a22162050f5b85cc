/*
 * Stores a single d_name value in a one-row SQLite table. insertDname inserts it when the table is
 * empty and otherwise overwrites the row with id 1. getDname reads it back, and updateDName
 * overwrites it without checking that the row exists.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DNameController extends SQLiteOpenHelper {

    public DNameController(Context applicationcontext) {
        super(applicationcontext, "dname.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // getDname reads d_name by position as column index 1.
        query = "CREATE TABLE dname ( id INTEGER PRIMARY KEY, d_name VARCHAR )";
        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query;
        // Upgrading discards the stored value and leaves the table empty.
        query = "DROP TABLE IF EXISTS dname";
        database.execSQL(query);
        onCreate(database);
    }

    public void insertDname(String dname) {
        // checkDname closes its own connection before this one is opened; the first insert gets
        // rowid 1, the id every other method targets.
        if (checkDname() == 0){
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("d_name", dname);
            database.insert("dname", null, values);
            database.close();
        }else{
            SQLiteDatabase database;
            database = this.getWritableDatabase();
            String updateQuery = "UPDATE dname SET d_name = ? WHERE id= 1 ";
            Log.d("query", updateQuery);
            database.execSQL(updateQuery, new Object[]{dname});
            database.close();
        }
    }

    public String getDname(){
        String dname = "";
        String selectQuery = "SELECT  * FROM dname WHERE id = 1";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            // With no row, "" is returned.
            dname = cursor.getString(1);
        }
        cursor.close();
        database.close();
        return dname;
    }

    public int checkDname(){
        int count;
        String selectQuery = "SELECT  * FROM dname";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    public void updateDName(String dname){
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        // On an empty table this updates no row, so the value is not stored; only insertDname
        // covers the empty case.
        String updateQuery = "UPDATE dname SET d_name = ? WHERE id= 1 ";
        Log.d("query", updateQuery);
        db.execSQL(updateQuery, new Object[]{dname});
        db.close();
    }
}
