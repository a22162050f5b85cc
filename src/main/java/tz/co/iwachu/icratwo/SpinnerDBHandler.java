/*
 * Stores income sources per user in a local SQLite table and returns one user's sources as spinner
 * items. insertSources adds a row, updateSource renames rows by slabel, and getSource counts rows
 * with a slabel. Each method opens and closes its own connection.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The income sources downloaded for the users of this device, in sources.db.
 */
public class SpinnerDBHandler extends SQLiteOpenHelper {
	/**
	 * Raising the version runs onUpgrade, which drops every stored source.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "sources.db";
	private static final String TABLE_SOURCES = "sources";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "source";
	private static final String KEY_LABEL = "slabel";
	private static final String KEY_USER = "user";

	public SpinnerDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is id, source, slabel, user, and getAllSources reads indexes 1 and 2.
		String CREATE_SOURCES_TABLE = "CREATE TABLE " + TABLE_SOURCES + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT, "
				+ KEY_LABEL + " VARCHAR, " + KEY_USER + " VARCHAR)";
		db.execSQL(CREATE_SOURCES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOURCES);
		onCreate(db);
	}

	/**
	 * There is no duplicate check. getSource can tell a caller whether the slabel is already
	 * stored.
	 */
	public void insertSources(String source, String slabel, String user) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, source);
		values.put(KEY_LABEL, slabel);
		values.put(KEY_USER, user);
		db.insert(TABLE_SOURCES, null, values);
		db.close();
	}

	/**
	 * Matches on slabel alone, so every row with that slabel is renamed, whatever its user.
	 */
	public void updateSource(String slabel, String source) {
		SQLiteDatabase db = this.getWritableDatabase();
		String updateQuery = "UPDATE sources SET source = ? WHERE slabel = ?";
		db.execSQL(updateQuery, new Object[] { source, slabel });
		db.close();
	}

	/**
	 * Returns how many rows have this slabel, not a source name. A result of 0 means none is
	 * stored.
	 */
	public int getSource(String slabel) {
		String countQuery = "SELECT  * FROM sources WHERE slabel = ?";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(countQuery, new String[] { slabel });
		int returnedVal = cursor.getCount();
		cursor.close();
		database.close();
		return returnedVal;
	}

	public List<SpinnerObject> getAllSources(String username) {
		List<SpinnerObject> sourcelist = new ArrayList<SpinnerObject>();
		String selectQuery = "SELECT  * FROM sources WHERE user = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		// String.valueOf turns a null username into the text "null", so the query still runs and
		// matches only rows whose user is that text.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(username) });
		if (cursor.moveToFirst()) {
			do {
				sourcelist.add(new SpinnerObject(cursor.getString(1), cursor.getString(2)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return sourcelist;
	}
}
