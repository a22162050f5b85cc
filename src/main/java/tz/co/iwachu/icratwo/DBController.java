/*
 * Keeps a local copy of user credentials so a user can log in without the network. insertUser adds
 * a row, and usersCount and checkUserAccount count matching rows. userLogin matches all four
 * values and then drives the Login screen this controller was created with. Every method opens and
 * closes its own database connection.
 */
package tz.co.iwachu.icratwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Caches the users that logged in online, in users.db, for the offline login.
 */
public class DBController extends SQLiteOpenHelper {

	/**
	 * Kept only for userLogin, which casts it to Login. A controller built with any other context
	 * fails at that cast.
	 */
	private Context context;

	public DBController(Context applicationcontext) {
		super(applicationcontext, "users.db", null, 1);
		this.context = applicationcontext;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String query = "CREATE TABLE users ( id INTEGER PRIMARY KEY, username VARCHAR, password VARCHAR, slabel VARCHAR, council_code VARCHAR )";
		database.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
		String query = "DROP TABLE IF EXISTS users";
		database.execSQL(query);
		onCreate(database);
	}

	/**
	 * A key missing from the map puts null into its column. There is no check for an existing
	 * user, so saving one user twice stores two rows.
	 */
	public void insertUser(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", queryValues.get("username"));
		values.put("password", queryValues.get("password"));
		values.put("slabel", queryValues.get("slabel"));
		values.put("council_code", queryValues.get("council_code"));
		database.insert("users", null, values);
		database.close();
	}

	/**
	 * Counts by fetching every row. A result of 0 means no user has been cached yet.
	 */
	public int usersCount() {
		String selectQuery = "SELECT  * FROM users";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		int count = cursor.getCount();
		cursor.close();
		database.close();
		return count;
	}

	/**
	 * Returns how many rows match all three values, with council_code ignored. Duplicate inserts
	 * can make the result greater than 1.
	 */
	public int checkUserAccount(String username, String password, String slabel) {
		String selectQuery = "SELECT  * FROM users WHERE username = ? AND password = ? AND slabel = ?";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, new String[]{username, password, slabel});
		int count = cursor.getCount();
		cursor.close();
		database.close();
		return count;
	}

	/**
	 * Offline login: a cached user with these four values opens the home screen of the Login that
	 * made this controller; otherwise that Login shows its message.
	 */
	public void userLogin(String username, String password, String slabel, String council_code) {
		// The values are bound as parameters, so each one is matched as a plain string.
		String selectQuery = "SELECT  * FROM users WHERE username = ? AND password = ? AND slabel = ? AND council_code = ?";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, new String[]{username, password, slabel, council_code});
		int count = cursor.getCount();
		cursor.close();
		database.close();
		Login login = (Login) context;
		// Any count above zero counts as success. The matched values are copied into Login's
		// static fields before the main screen opens, because other screens read the user, slabel
		// and council from there.
		if (count != 0) {
			Login.username = username;
			Login.password = password;
			Login.slabel = slabel;
			Login.council_code = council_code;
			login.newMainIntent();
		} else {
			login.noUserMessage();
		}
	}
}
