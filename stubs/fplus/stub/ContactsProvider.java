// Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts), which the host
// lacks: raw contacts, their data rows and status updates in an SQLite database in memory. Selections are SQL over
// the columns ContactsContract names; account_name/account_type query parameters filter raw contacts; a deleted raw
// contact takes its data rows with it. Batches are the platform's ContentProvider.applyBatch.
package fplus.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, sourceid TEXT)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER,"
				+ " mimetype TEXT, is_primary INTEGER, is_super_primary INTEGER");
		for (int i = 1; i < 15; i++) {
			data.append(", data").append(i).append(" TEXT");
		}
		db.execSQL(data.append(", data15 BLOB)").toString());
		db.execSQL("CREATE TABLE status_updates (presence_data_id INTEGER PRIMARY KEY, status TEXT, status_ts INTEGER,"
				+ " status_res_package TEXT, status_icon INTEGER, status_label INTEGER)");
		return true;
	}

	/** The table's where clause: the selection, the row id of the URI and the account parameters. */
	private static String where(Uri uri, String selection) {
		StringBuilder where = new StringBuilder(selection == null ? "1" : "(" + selection + ")");
		if (uri.getPathSegments().size() > 1) {
			where.append(" AND _id=").append(ContentUris.parseId(uri));
		}
		for (String column : new String[] { "account_name", "account_type" }) {
			if (uri.getQueryParameter(column) != null) {
				where.append(" AND ").append(column).append('=')
						.append(DatabaseUtils.sqlEscapeString(uri.getQueryParameter(column)));
			}
		}
		return where.toString();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertWithOnConflict(uri.getPathSegments().get(0), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getPathSegments().get(0), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = uri.getPathSegments().get(0);
		// Rows go at once here; the platform's provider only marks a deleted raw contact as
		// deleted unless the caller is a sync adapter.
		if (table.equals("raw_contacts")) {
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where(uri, selection) + ")",
					selectionArgs);
		}
		return db.delete(table, where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
