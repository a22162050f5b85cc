/*
 * Keeps one configuration row in a local SQLite table, holding a URL, region and council codes,
 * council name and printer name. insertUrl inserts that row when the table is empty and otherwise
 * overwrites the row with id 1. Each getter reads one column of that row by position and returns
 * "" when the row is absent. Every method opens and closes its own connection.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BaseURLController extends SQLiteOpenHelper {

    public BaseURLController(Context applicationcontext) {
        super(applicationcontext, "baseurl.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // The getters depend on this column order: url 1, region_code 2, council_code 3,
        // council_name 4, printer_name 5.
        query = "CREATE TABLE  urltable ( id INTEGER PRIMARY KEY, url VARCHAR, region_code VARCHAR, council_code VARCHAR, council_name VARCHAR, printer_name VARCHAR )";
        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query;
        // Upgrading drops the stored configuration, and the table comes back empty.
        query = "DROP TABLE IF EXISTS urltable";
        database.execSQL(query);
        onCreate(database);
    }

    public void insertUrl(String url, String region_code, String council_code, String council_name, String printer_name) {
        // urlCount opens and closes its own connection before this method opens one, so the two
        // never overlap. The first insert into an empty table gets rowid 1, the id that the update
        // branch and all getters target.
        if (urlCount() == 0){
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("region_code", region_code);
            values.put("council_code", council_code);
            values.put("council_name", council_name);
            values.put("printer_name", printer_name);
            database.insert("urltable", null, values);
            database.close();
        }else{
            SQLiteDatabase database;
            database = this.getWritableDatabase();
            // Only the row with id 1 changes; values are bound in the order of the placeholders.
            String updateQuery = "UPDATE urltable SET url = ?, region_code=?, council_code=?, council_name=?, printer_name=?  WHERE id= 1 ";
            Log.d("query", updateQuery);
            database.execSQL(updateQuery, new Object[]{url, region_code, council_code, council_name, printer_name});
            database.close();
        }
    }

    public String getUrl(){
        String url = "";
        String selectQuery = "SELECT  * FROM urltable WHERE id = 1";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            // With no row the initial "" is returned rather than null.
            url = cursor.getString(1);
        }
        cursor.close();
        database.close();
        return url;
    }

    public String getRegionCode(){
        String rcode = "";
        String selectQuery = "SELECT  * FROM urltable WHERE id = 1";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            rcode = cursor.getString(2);
        }
        cursor.close();
        database.close();
        return rcode;
    }

    public String getCouncilCode(){
        String ccode = "";
        String selectQuery = "SELECT  * FROM urltable WHERE id = 1";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            ccode = cursor.getString(3);
        }
        cursor.close();
        database.close();
        return ccode;
    }
    public String getCouncilName(){
        String name = "";
        String selectQuery = "SELECT  * FROM urltable WHERE id = 1";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(4);
        }
        cursor.close();
        database.close();
        return name;
    }

    public String getPrinterName(){
        String name = "";
        String selectQuery = "SELECT  * FROM urltable WHERE id = 1";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(5);
        }
        cursor.close();
        database.close();
        return name;
    }

    /**
     * Counts all rows; insertUrl treats any non-zero count as meaning row 1 exists.
     */
    public int urlCount(){
        int count;
        String selectQuery = "SELECT  * FROM urltable";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }
}
