/*
 * Serves address lookups from an SQLite file bundled in the app's assets. prepareDatabase copies
 * that file into the app's database directory when it is missing, or when the stored database
 * version preference is below 4; the find methods then query its Address table. Every query
 * excludes two fixed addressRef values, and serviceType 1 also drops rows whose type is '1'. A
 * matched row is flattened into a single string of fullAddress, then type, then a '#' terminator.
 * Lookup failures are swallowed, so callers see null.
 */
package sg.com.fendador.taxibooking.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class AddressDatabase extends SQLiteOpenHelper {

	/**
	 * Static, and reassigned by every constructor to the folder holding the database file plus a
	 * trailing slash; the path helpers only work once an instance has been built.
	 */
	private static String databasePath = "";
	private static String databaseName = "Address.sqlite";
	private final Context context;
	private SQLiteDatabase database;

	public AddressDatabase(Context context) {
		// Version 1 together with the empty onCreate and onUpgrade means the helper never builds
		// any schema; the table and its rows come only from the asset copy.
		super(context, databaseName, null, 1);
		this.context = context;
		databasePath = context.getDatabasePath(databaseName).getParent() + "/";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Probes for the file by opening it read-only. Any SQLiteException, whether from a missing or
	 * an unreadable file, leaves checkDB null and gives false; a successful open is closed again
	 * at once.
	 */
	private boolean databaseExists() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = databasePath + databaseName;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {

		} finally {
			if (checkDB != null) {
				checkDB.close();
			}
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Streams the asset into databasePath in 1024-byte chunks, overwriting any file already at
	 * that path.
	 */
	private void copyDatabaseFromAssets() throws IOException {

		InputStream myInput = context.getAssets().open(databaseName);
		String outFileName = databasePath + databaseName;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Returns only the first match. Appending '*' to the bound query makes MATCH a prefix search
	 * on name, so "orch" becomes "orch*". Ordering by type and then name means the lowest type
	 * wins. The result is null when no row matches or on any exception.
	 */
	public Address findAddress(String query, Context context, int serviceType) {
		Address address = null;
		try {
			String row = "";
			SQLiteDatabase dbAdapter = this.getWritableDatabase();
			String sql = "";
			if (serviceType == 1)
				sql = "SELECT  fullAddress,type FROM Address  WHERE  addressRef != '518992' AND addressRef != '663958'  AND type != '1'  AND name MATCH ?  order by type, name ASC";
			else
				sql = "SELECT  fullAddress,type FROM Address  WHERE  addressRef != '518992' AND addressRef != '663958'  AND name MATCH ?  order by type, name ASC";
			Cursor cursor = dbAdapter.rawQuery(sql, new String[]{query + "*"});
			if (cursor.moveToFirst()) {
				// For fullAddress "X" and type "2" the row becomes "X2#", which is the form
				// parseAddress receives.
				row = cursor.getString(0) + cursor.getString(1) + "#";
				if (row != null && !row.equals("")) {
					address = BookingUtils.parseAddress(context, row);
				}
			}
			cursor.close();
			dbAdapter.close();
		} catch (Exception e) {

		}
		return address;
	}



	/**
	 * Ranks rows by the sum of absolute degree differences. For a point (1.30, 103.80) and a row
	 * (1.31, 103.82) the score is 0.01 + 0.02 = 0.03. latitude and longitude are spliced into the
	 * SQL text, so they must be numeric strings.
	 */
	public Address findNearestAddress(String latitude, String longitude, Context context, int serviceType) {
		Address address = null;
		try {
			String row = "";
			SQLiteDatabase dbAdapter = this.getWritableDatabase();
			String sql = "";
			if (serviceType == 1)
				sql = "SELECT fullAddress,type  FROM Address  WHERE  addressRef != '518992' AND addressRef != '663958'  AND  type != '1'  ORDER BY ABS(" + latitude + " - lat) + ABS(" + longitude + " - lng) ASC";
			else
				sql = "SELECT fullAddress,type  FROM Address WHERE  addressRef != '518992' AND addressRef != '663958'  ORDER BY ABS(" + latitude + " - lat) + ABS(" + longitude + " - lng) ASC";
			Cursor cursor = dbAdapter.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				row = cursor.getString(0) + cursor.getString(1) + "#";
				address = BookingUtils.parseAddress(context, row);
			}
			cursor.close();
			dbAdapter.close();

		} catch (Exception e) {
			e.toString();
		}
		return address;
	}

	/**
	 * Call this before any find method so that the file exists at databasePath.
	 */
	public void prepareDatabase() {
		if (databaseExists()) {
			// Re-copy the bundled database when the stored version is older than 4
			if (AppPrefs.getCurrentVersionDb(context) < 4) {
				try {
					copyDatabaseFromAssets();
					AppPrefs.setCurrentVersionDb(context, 4);
				} catch (IOException e) {
					// Error is not an Exception, so it escapes the catch-all handlers used by the
					// find methods.
					throw new Error("Error copying database");
				}
			}
		} else {
			// Opening the helper first creates the database directory and an empty file there, so
			// the FileOutputStream path can be opened and then overwritten with the asset.
			this.getReadableDatabase();
			try {
				copyDatabaseFromAssets();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Uses the same query as findAddress but collects every row as a raw "fullAddress+type#"
	 * string without parsing it. It returns null, not an empty list, when nothing matches or when
	 * the query fails.
	 */
	public List<String> findAddressSuggestions(String query, Context context, int serviceType) {
		String address = "";
		List<String> addresses = null;
		try {

			SQLiteDatabase dbAdapter = this.getWritableDatabase();
			String sql = "";
			if (serviceType == 1)
				sql = "SELECT  fullAddress,type FROM Address  WHERE  addressRef != '518992' AND addressRef != '663958'  AND type != '1' AND name MATCH ?  order by type, name ASC";
			else
				sql = "SELECT  fullAddress,type FROM Address  WHERE  addressRef != '518992' AND addressRef != '663958'  AND name MATCH ?  order by type, name ASC";
			Cursor cursor = dbAdapter.rawQuery(sql, new String[]{query + "*"});
			if (cursor.moveToFirst()) {
				do {
					address = cursor.getString(0) + cursor.getString(1) + "#";
					if (addresses == null) {
						addresses = new ArrayList<String>();
					}
					addresses.add(address);
				} while (cursor.moveToNext());
			}
			cursor.close();
			dbAdapter.close();
		} catch (Exception e) {

		}
		return addresses;
	}


	/**
	 * Closes the held database if one is set, then lets the helper close its own connection.
	 */
	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}
}
