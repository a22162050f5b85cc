/*
 * Keeps a local SQLite table of vipimo rows, each holding jina, tozo, kid, the owning user and a
 * source_code, and offers the insert, update, lookup and delete calls used on it. Rows are added
 * by insertVipimo, refreshed by updateVipimo keyed on kid, and removed by kid through
 * deleteRemovedKipimo. Lookups read columns by position, so they depend on the column order fixed
 * in onCreate. Each read or write method opens its own database handle and closes it before
 * returning.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VipimoDBHandler extends SQLiteOpenHelper {
	/**
	 * Raising DATABASE_VERSION triggers onUpgrade, which discards every stored row.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "vipimo.db";
	private static final String TABLE_VIPIMO = "vipimo";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "jina";
	private static final String KEY_TOZO = "tozo";
	private static final String KEY_KID = "kid";
	private static final String KEY_USER = "user";
	private static final String KEY_ENEO = "source_code";

	public VipimoDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns sit at positions 0 to 5 in the order id, jina, tozo, kid, user, source_code, and
		// the getters below read by those positions, so adding or reordering columns changes what
		// they return.
		String CREATE_VIPIMO_TABLE = "CREATE TABLE " + TABLE_VIPIMO + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT, "
				+ KEY_TOZO + " TEXT, " + KEY_KID + " VARCHAR, " + KEY_USER
				+ " VARCHAR, " + KEY_ENEO + " VARCHAR)";
		db.execSQL(CREATE_VIPIMO_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIPIMO);
		// Create tables again
		onCreate(db);
	}

	public void insertVipimo(String jina, String tozo, String kid, String user,
			String source_code) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, jina);
		values.put(KEY_TOZO, tozo);
		values.put(KEY_KID, kid);
		values.put(KEY_USER, user);
		values.put(KEY_ENEO, source_code);

		db.insert(TABLE_VIPIMO, null, values);
		db.close(); // Closing database connection
	}

	public void updateVipimo(String jina, String tozo, String kid) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Only jina and tozo change; user and source_code keep their inserted values, and every
		// row sharing the kid is updated.
		String updateQuery = "UPDATE vipimo SET jina = ?, tozo = ? WHERE kid = ?";
		db.execSQL(updateQuery, new Object[] { String.valueOf(jina),
				String.valueOf(tozo), String.valueOf(kid) });
		db.close(); // Closing database connection
	}

	public List<SpinnerObjectVipimo> getAllVipimo(String username) {

		List<SpinnerObjectVipimo> vipimolist = new ArrayList<SpinnerObjectVipimo>();
		String selectQuery = "SELECT  * FROM vipimo WHERE user = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(username) });

		if (cursor.moveToFirst()) {
			do {
				// Each row becomes a SpinnerObjectVipimo built from jina, tozo read as a double,
				// and the row id; tozo is stored as TEXT and converted when read here.
				vipimolist.add(new SpinnerObjectVipimo(cursor.getString(1),
						cursor.getDouble(2), cursor.getInt(0)));
			} while (cursor.moveToNext());
		}

		// closing connection
		cursor.close();
		db.close();

		// returning list
		return vipimolist;
	}

	// Method to create a list of vipimo
	public String[] createVipimoList(String username) {

		String selectQuery = "SELECT  * FROM vipimo WHERE user = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(username) });			
		
		// The array is sized from the row count before the loop, so it holds one kid per row of
		// this user, or is empty when the user has none.
		String[] vipimos = new String[cursor.getCount()];
		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				String kid = cursor.getString(3);				
				vipimos[i] = kid;
				i++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	
		// returning vipimos
		return vipimos;
	}
	
	public int getKipimoCount(String jina) {

		String countQuery = "SELECT  * FROM " + TABLE_VIPIMO
				+ " where jina = ?";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(countQuery, new String[] { String.valueOf(jina) });
		// The result is the number of rows whose jina matches, so a caller can test for 0 to see
		// whether the name is present.
		int returnedVal = cursor.getCount();
		cursor.close();
		database.close();
		return returnedVal;
	}
	
	public int getKipimoCountKid(String kid) {

		String countQuery = "SELECT  * FROM vipimo WHERE kid = ?";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(countQuery, new String[] { String.valueOf(kid) });
		int returnedVal = cursor.getCount();
		cursor.close();
		database.close();
		return returnedVal;
	}
	public String getKipimoJina(String jina) {
		String jinaValue = "";
		String selectQuery = "SELECT  * FROM " + TABLE_VIPIMO
				+ " where jina = ?";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(jina) });

		if (cursor.moveToFirst()) {
			do {
				// When several rows share the jina, the loop keeps overwriting, so the last row's
				// value is returned; with no match the result is the empty string.
				jinaValue = cursor.getString(1);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return jinaValue;
	}

	public Double getKipimoTozo(String jina) {
		Double tozoValue = 0.0;
		String selectQuery = "SELECT  * FROM " + TABLE_VIPIMO
				+ " WHERE jina = ?";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(jina) });

		if (cursor.moveToFirst()) {
			do {
				// As in getKipimoJina, the last matching row wins; with no match the result stays
				// 0.0.
				tozoValue = cursor.getDouble(2);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return tozoValue;
	}
	
	public String getKipimoEneo(Integer id) {
		String eneoValue = "";
		String selectQuery = "SELECT  * FROM " + TABLE_VIPIMO
				+ " WHERE id = ?";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });

		if (cursor.moveToFirst()) {
			do {
				// Column 5 is source_code, looked up by row id, such as the id that getAllVipimo
				// passes to SpinnerObjectVipimo.
				eneoValue = cursor.getString(5);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return eneoValue;
	}
	
	public void deleteRemovedKipimo(String kid){
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "DELETE FROM vipimo WHERE kid = ?";
		Log.d("query", query);
		// All rows with this kid are deleted; WakalaSourcesVipimo calls this when the server
		// returns nothing for the kid.
		database.execSQL(query, new Object[] { String.valueOf(kid) });
		database.close();
	}


}
