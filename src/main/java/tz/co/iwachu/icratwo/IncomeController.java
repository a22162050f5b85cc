/*
 * Stores income records in a local SQLite table and tracks which ones still need uploading.
 * insertIncome adds a row with status 'no', and getAllRecords and composeJSONfromSQLite read the
 * pending rows for display and for upload. updateSyncStatus writes the server's status for each
 * id, and deleteOldRecords removes rows marked 'yes'. The counters feed the sync check, the
 * 500-row cap and the pending total that NewIncome compares against the agent's maximum. Every
 * method opens and closes the database itself.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the income an agent collects in incomerecords.db. A row is pending while udpateStatus is
 * 'no'. Once it is set to 'yes', deleteOldRecords may remove it.
 */
public class IncomeController extends SQLiteOpenHelper {

    /**
     * This is version 1 of incomerecords.db. Any version increase runs onUpgrade, which drops the
     * table together with its unsent rows.
     */
    public IncomeController(Context applicationcontext) {
        super(applicationcontext, "incomerecords.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // Readers fetch columns by position (0 to 9).
        query = "CREATE TABLE income ( id INTEGER PRIMARY KEY, amount DECIMAL, rdate TEXT, receipt TEXT, fromClient TEXT, slabel TEXT, user TEXT, udpateStatus TEXT, council_code TEXT, record_time TEXT)";
        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query;
        // Dropping the table loses every row, including pending income that was never uploaded.
        query = "DROP TABLE IF EXISTS income";
        database.execSQL(query);
        onCreate(database);
    }

    /**
     * Only the listed keys are read from the map. udpateStatus is forced to 'no', so every new row
     * starts pending.
     */
    public void insertIncome(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("amount", queryValues.get("amount"));
        values.put("rdate", queryValues.get("rdate"));
        values.put("receipt", queryValues.get("receipt"));
        values.put("fromClient", queryValues.get("fromClient"));
        values.put("slabel", queryValues.get("slabel"));
        values.put("user", queryValues.get("user"));
        values.put("udpateStatus", "no");
        values.put("council_code", queryValues.get("council_code"));
        // record_time is Login.slabel followed directly by the milliseconds since the epoch. For
        // example, slabel AB at 1700000000000 gives AB1700000000000. A null Login.slabel gives the
        // prefix "null".
        values.put("record_time", Login.slabel+System.currentTimeMillis());
        database.insert("income", null, values);
        database.close();
    }

    /**
     * Returns pending rows newest first, with the amount formatted for display. lmt caps the
     * count, so 10 gives the ten highest ids.
     */
    public ArrayList<HashMap<String, String>> getAllRecords(Integer lmt) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        String selectQuery;
        // lmt 0 means no limit.
        if (lmt == 0){
            selectQuery = "SELECT  * FROM income WHERE udpateStatus = 'no' ORDER BY id DESC";
        }else{
            // lmt is joined into the SQL text, but it is an Integer, so only digits can appear
            // there. A null lmt throws NullPointerException when it is unboxed for the == 0 test
            // above.
            selectQuery = "SELECT  * FROM income WHERE udpateStatus = 'no' ORDER BY id DESC LIMIT "+lmt;
        }
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", cursor.getString(0));
                // The stored amount text is parsed and reformatted by
                // ActualIncomeController.priceWithDecimal. A null or non-numeric amount column
                // throws here.
                map.put("amount", ActualIncomeController.priceWithDecimal(Double.parseDouble(cursor.getString(1))));
                map.put("rdate", cursor.getString(2));
                map.put("receipt", cursor.getString(3));
                map.put("fromClient", cursor.getString(4));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return wordList;
    }

    /**
     * Builds a JSON array of every pending row, each with its id for updateSyncStatus.
     */
    public String composeJSONfromSQLite(){
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        // There is no limit and no ordering here, so every pending row goes out in one request.
        String selectQuery = "SELECT  * FROM income where udpateStatus = 'no'";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", cursor.getString(0));
                // amount is sent as the stored text, without the formatting getAllRecords applies.
                map.put("amount", cursor.getString(1));
                map.put("rdate", cursor.getString(2));
                map.put("receipt", cursor.getString(3));
                map.put("fromClient", cursor.getString(4));
                map.put("slabel", cursor.getString(5));
                map.put("user", cursor.getString(6));
                // Index 7, udpateStatus, is skipped, so the server never receives the local
                // status.
                map.put("council_code", cursor.getString(8));
                map.put("record_time", cursor.getString(9));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        // Gson turns the list of maps into an array of objects, such as
        // [{"id":"3","amount":"500.0",...}]. With no pending rows the result is [].
        Gson gson = new GsonBuilder().create();
        return gson.toJson(wordList);
    }

    /**
     * Sums amount over pending rows only. An empty table gives 0.0.
     */
    public Double getTotalPending(){
        Double totalSum = 0.00;
        String selectQuery = "SELECT  * FROM income where udpateStatus = 'no'";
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

    /**
     * The message is built from the live count, so with 3 pending rows it ends in (3) followed by
     * a newline. When rows are pending, the count query runs twice.
     */
    public String getSyncStatus(){
        String msg;
        if(dbSyncCount() == 0){
            msg = "Taarifa zote zimeshatumwa kwenye kompyuta za ofisi!";
        }else{
            msg = "Tuma taarifa hizi("+dbSyncCount()+")\n";
        }
        return msg;
    }

    /**
     * "no" from 500 pending rows on.
     */
    public String checkPending(){
        String check;
        if(dbSyncCount() > 499){
            check = "no";
        }else{
            check = "yes";
        }
        return check;
    }

    /** Rows still to send. */
    public int dbSyncCount(){
        return countByStatus("no");
    }

    /** Rows already sent, the ones deleteOldRecords removes. */
    public int checkOld(){
        return countByStatus("yes");
    }

    /**
     * Loads every matching row into the cursor just to count them. The status is bound and
     * compared exactly, so a row holding any status the server sent other than 'no' or 'yes' is
     * counted by neither dbSyncCount nor checkOld.
     */
    private int countByStatus(String status){
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM income where udpateStatus = ?", new String[]{status});
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    public void deleteOldRecords(){
        SQLiteDatabase database = this.getWritableDatabase();
        // Only rows marked 'yes' are removed. Pending rows and rows with any other status stay in
        // the table.
        String updateQuery = "DELETE FROM income WHERE udpateStatus = 'yes'";
        Log.d("query", updateQuery);
        database.execSQL(updateQuery);
        database.close();
    }

    /**
     * Writes whatever status string the server sent, and an id with no row changes nothing.
     * Setting 'yes' removes the row from every pending query and makes it eligible for
     * deleteOldRecords.
     */
    public void updateSyncStatus(String id, String status){
        SQLiteDatabase database = this.getWritableDatabase();
        String updateQuery = "UPDATE income SET udpateStatus = ? where id=?";
        Log.d("query", updateQuery);
        database.execSQL(updateQuery, new Object[]{status, id});
        database.close();
    }
}
