/*
 * Stores clients in a local SQLite table and returns them as name and address items for a spinner.
 * insertClient and getAllClients each open and close the database within the call.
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
 * The clients that office staff register, in clients.db.
 */
public class ClientsDBHandler extends SQLiteOpenHelper {

	/**
	 * This is version 1 of clients.db. Raising the version runs onUpgrade, which drops the table
	 * along with every stored client.
	 */
	public ClientsDBHandler(Context context) {
		super(context, "clients.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters, because getAllClients reads name at index 1 and address at index
		// 2.
		String query = "CREATE TABLE clients ( id INTEGER PRIMARY KEY, name TEXT, address TEXT, council_code VARCHAR, region_code VARCHAR )";
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS clients");
		onCreate(db);
	}

	public void insertClient(String name, String address, String ccode, String rcode) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("address", address);
		values.put("council_code", ccode);
		values.put("region_code", rcode);
		db.insert("clients", null, values);
		db.close();
	}

	public List<ClientsObject> getAllClients() {
		List<ClientsObject> clientlist = new ArrayList<ClientsObject>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT  * FROM clients", null);
		if (cursor.moveToFirst()) {
			do {
				// Only name and address are passed on, and the council and region codes stay in
				// the table. An empty table gives an empty list.
				clientlist.add(new ClientsObject(cursor.getString(1), cursor.getString(2)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return clientlist;
	}
}
