/*
 * Stores income records in a local SQLite table and tracks which ones are still unsent through a
 * udpateStatus flag. Rows are inserted with the flag 'no'. The read methods list, total, count or
 * serialise as JSON only the 'no' rows, updateSyncStatus changes one row's flag by id, and
 * deleteOldRecords purges rows flagged 'yes'. Every method opens the database, runs its query and
 * closes it, so no connection is kept between calls.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ActualIncomeController extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on existing installs, which rebuilds
     * the table empty.
     */
    private static final int DATABASE_VERSION = 2;

    public ActualIncomeController(Context applicationcontext) {
        super(applicationcontext, "actualincomerecords.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // The readers fetch columns by position, so this order fixes their indexes: id 0, amount 1
        // through slp 8, udpateStatus 9, council_code 10, record_time 11, muda 12.
        query = "CREATE TABLE actual_income ( id INTEGER PRIMARY KEY, amount DECIMAL, rdate TEXT, client TEXT, rcpt TEXT, branch_src TEXT, user TEXT, chq TEXT, slp TEXT, udpateStatus TEXT, council_code TEXT, record_time TEXT, muda VARCHAR)";
        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query;
        // Dropping the table discards every stored row, sent or not, before the empty schema is
        // recreated.
        query = "DROP TABLE IF EXISTS actual_income";
        database.execSQL(query);
        onCreate(database);
    }

    /**
     * A key missing from the map yields a null value, stored as NULL; id is left out so SQLite
     * assigns the next rowid.
     */
    public void insertActualIncome(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("amount", queryValues.get("amount"));
        values.put("rdate", queryValues.get("rdate"));
        values.put("client", queryValues.get("client"));
        values.put("rcpt", queryValues.get("rcpt"));
        values.put("branch_src", queryValues.get("branch_src"));
        values.put("user", queryValues.get("user"));
        values.put("chq", queryValues.get("chq"));
        values.put("slp", queryValues.get("slp"));
        values.put("muda", queryValues.get("muda"));
        // Each new row starts as unsent, which is what the 'no' filters in the read methods
        // select.
        values.put("udpateStatus", "no");
        values.put("council_code", queryValues.get("council_code"));
        // Joins the Login.slabel value with the current epoch milliseconds into one string.
        values.put("record_time", Login.slabel+System.currentTimeMillis());
        database.insert("actual_income", null, values);
        database.close();
    }

    /**
     * Returns unsent rows newest first; an lmt of 0 means no limit and any other value caps the
     * row count, while a null lmt throws when unboxed for the comparison. Only id through slp are
     * copied, with amount reformatted for display.
     */
    public ArrayList<HashMap<String, String>> getAllRecords(Integer lmt) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        String selectQuery;
        if (lmt == 0){
        selectQuery = "SELECT  * FROM actual_income WHERE udpateStatus = 'no' ORDER BY id DESC";}else{
            selectQuery = "SELECT  * FROM actual_income WHERE udpateStatus = 'no' ORDER BY id DESC LIMIT "+lmt;
        }

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", cursor.getString(0));
                // The stored amount is parsed and reformatted, e.g. 1500 becomes "1,500.00".
                map.put("amount", priceWithDecimal(Double.parseDouble(cursor.getString(1))));
                map.put("rdate", cursor.getString(2));
                map.put("client", cursor.getString(3));
                map.put("rcpt", cursor.getString(4));
                map.put("branch_src", cursor.getString(5));
                map.put("user", cursor.getString(6));
                map.put("chq", cursor.getString(7));
                map.put("slp", cursor.getString(8));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return wordList;
    }

    /**
     * Builds a JSON array with one object per unsent row, keeping amount as stored text and adding
     * council_code, record_time and muda but not the status column; with no unsent rows the result
     * is "[]".
     */
    public String composeJSONfromSQLite(){
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM actual_income where udpateStatus = 'no'";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", cursor.getString(0));
                map.put("amount", cursor.getString(1));
                map.put("rdate", cursor.getString(2));
                map.put("client", cursor.getString(3));
                map.put("rcpt", cursor.getString(4));
                map.put("branch_src", cursor.getString(5));
                map.put("user", cursor.getString(6));
                map.put("chq", cursor.getString(7));
                map.put("slp", cursor.getString(8));
                map.put("council_code", cursor.getString(10));
                map.put("record_time", cursor.getString(11));
                map.put("muda", cursor.getString(12));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        Gson gson = new GsonBuilder().create();
        return gson.toJson(wordList);
    }

    public Double getTotalPending(){
        // Adds up the amount column of unsent rows; with no such rows the result stays 0.0.
        Double totalSum = 0.00;
        String selectQuery = "SELECT  * FROM actual_income where udpateStatus = 'no'";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                totalSum = totalSum+cursor.getDouble(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return totalSum;
    }

    public String getSyncStatus(){
        String msg = null;
        if(dbSyncCount() == 0){
            msg = "Taarifa zote zimeshatumwa kwenye kompyuta za ofisi!";
        }else{
            // dbSyncCount runs a second query here, so the number shown comes from a fresh count,
            // not the one just tested.
            msg = "Tuma taarifa hizi("+dbSyncCount()+")\n";
        }
        return msg;
    }
    public String checkPending(){
        String check = null;
        // More than 499 unsent rows gives "no": 500 gives "no", 499 gives "yes".
        if(dbSyncCount() > 499){
            check = "no";
        }else{
            check = "yes";
        }
        return check;
    }

    /**
     * Loads every unsent row only to read the cursor's row count.
     */
    public int dbSyncCount(){
        int count;
        String selectQuery = "SELECT  * FROM actual_income where udpateStatus = 'no'";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }
    public int checkOld(){
        int count;
        String selectQuery = "SELECT  * FROM actual_income where udpateStatus = 'yes'";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    public void deleteOldRecords(){
        SQLiteDatabase database;
        database = this.getWritableDatabase();
        String updateQuery = "DELETE FROM actual_income WHERE udpateStatus = 'yes'";
        Log.d("query", updateQuery);
        database.execSQL(updateQuery);
        database.close();
    }

    public void updateSyncStatus(String id, String status){
        SQLiteDatabase database;
        database = this.getWritableDatabase();
        // Both values are bound as parameters; an id that matches no row changes nothing.
        String updateQuery = "UPDATE actual_income SET udpateStatus = ? where id=?";
        Log.d("query", updateQuery);
        database.execSQL(updateQuery, new Object[]{status, id});
        database.close();
    }
    public static String priceWithDecimal (Double price) {
        // Groups thousands and always prints two decimals, e.g. 1234.5 becomes "1,234.50"; since
        // the integer part is all '#', 0.5 prints as ".50". Separators follow the default locale.
        DecimalFormat formatter = new DecimalFormat("###,###,###.00");
        return formatter.format(price);
    }

}
