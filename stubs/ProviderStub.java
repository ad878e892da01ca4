/*
 * Stand-in for Android's call-log and contacts providers, which Robolectric does not ship.
 * Backed by SQLite; the tests and the start register it with Robolectric.setupContentProvider for
 * the authorities call_log, com.android.contacts and contacts (the legacy Contacts.People API).
 * Every instance opens the same database, so a number saved through contacts/people shows in
 * com.android.contacts/data/phones.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class ProviderStub extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "providerstub.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER)");
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT, data1 TEXT, data2 INTEGER)");
				db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, name TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	// call_log/calls, com.android.contacts/data/phones, contacts/people, contacts/people/<id>/phones
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (uri.getAuthority().equals("call_log")) return "calls";
		if (uri.getAuthority().equals("contacts") && path.size() == 1) return "people";
		// Every other path, including people/<id>/phones, maps to the whole phones table, so a
		// query there is not narrowed to one person, unlike Android's contacts provider.
		return "phones";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = table(uri);
		if (uri.getAuthority().equals("contacts") && table.equals("phones")) {
			// people/<id>/phones: number and type under the person's name
			Cursor c = db.query("people", new String[] { "name" }, "_id = ?", new String[] { uri.getPathSegments().get(1) }, null, null, null);
			String name = c.moveToFirst() ? c.getString(0) : "";
			c.close();
			ContentValues phone = new ContentValues();
			phone.put("display_name", name);
			phone.put("sort_key", name);
			phone.put("data1", values.getAsString("number"));
			phone.put("data2", values.getAsInteger("type"));
			values = phone;
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports zero rows, where Android's providers apply the update.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
