/*
 * Replaces one mobile's cached booking history in a single transaction, using the table, column
 * list and values helper declared in FavouriteStore.
 */
package sg.com.fendador.taxibooking.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import sg.com.fendador.taxibooking.parser.Booking;

/**
 * Writes the booking history rows that FavouriteStore reads (same file and table).
 */
public class BookingDatabase extends FavouriteStore {

	public BookingDatabase(Context context) {
		super(context);
	}

	/**
	 * Replaces the rows stored for mobile with the given bookings.
	 */
	public void saveBookings(List<Booking> bookings, String mobile) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and inserts commit together: if any step throws, endTransaction runs without
		// setTransactionSuccessful, and the old rows stay.
		db.beginTransaction();
		try {
			// An empty list leaves no rows for this mobile.
			db.delete(BOOKING, "mobile = ?", new String[]{mobile});
			for (Booking booking : bookings) {
				db.insert(BOOKING, null, values(BOOKING_COLUMNS, mobile, booking.getDate(), booking.getDateMillis(), booking.getJson()));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
