/*
 * Keeps six SQLite tables in one database. Each table is created from a column array as an
 * autoincrement id followed by every column as TEXT. Writes go through values(), which pairs model
 * getters with the array by position, so the getter order in locationValues and journeyValues must
 * follow LOCATION_COLUMNS and JOURNEY_COLUMNS. Reads use cursor positions, where 0 is the id and n
 * is the column at index n-1, so reordering an array changes both sides. Lookups and deletes match
 * on text values, and text() turns a null key into "".
 */
package sg.com.fendador.taxibooking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.Booking;
import sg.com.fendador.taxibooking.parser.ContactRecord;
import sg.com.fendador.taxibooking.parser.Journey;

/**
 * The app's own data: favourite locations and journeys, recent drop-offs, the user's mobile
 * numbers, the event log sent with feedback, and the booking history rows (written through
 * BookingDatabase). Locations are matched by their address text, journeys by their pickup and
 * drop-off address texts, numbers by the mobile number.
 */
public class FavouriteStore extends SQLiteOpenHelper {

	/**
	 * The favourite and recent drop-off tables both use this list, so their rows have the same
	 * layout.
	 */
	private static final String[] LOCATION_COLUMNS = {"name", "addressType", "blockNumber", "unitNumber", "address",
			"latitude", "longitude", "iconIndex", "postalCode", "placeId", "pickupPoint", "street"};
	private static final String[] JOURNEY_COLUMNS = {"title", "pickupName", "pickupStreet", "pickupUnitNumber",
			"pickupAddress", "dropOffName", "dropOffStreet", "dropOffUnitNumber", "dropOffAddress", "pickupLatitude",
			"dropOffLatitude", "pickupLongitude", "dropOffLongitude", "iconId", "pickupBuildingName",
			"dropOffBuildingName", "pickupBlockNumber", "dropOffBlockNumber", "pickupPoint", "dropOffPoint"};
	private static final String[] CONTACT_COLUMNS = {"countryCode", "mobile", "isDefault", "date"};
	private static final String[] LOG_COLUMNS = {"time", "text"};
	/**
	 * Package-visible, as are the table names, so BookingDatabase writes with the same column
	 * order and table.
	 */
	static final String[] BOOKING_COLUMNS = {"mobile", "date", "dateMillis", "json"};

	static final String FAV_LOCATION = "tableFavLocation";
	static final String FAV_JOURNEY = "tableFavJourney";
	static final String RECENT_DROP_OFF = "tableRecentDropOff";
	static final String CONTACT = "tableContact";
	static final String LOG = "tableLog";
	static final String BOOKING = "tableBooking";

	public FavouriteStore(Context context) {
		super(context, "Favourites.db", null, 1);
	}

	/**
	 * onCreate runs only when the database file does not exist yet, so edits to the column arrays
	 * do not change tables already created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, FAV_LOCATION, LOCATION_COLUMNS);
		createTable(db, RECENT_DROP_OFF, LOCATION_COLUMNS);
		createTable(db, FAV_JOURNEY, JOURNEY_COLUMNS);
		createTable(db, CONTACT, CONTACT_COLUMNS);
		createTable(db, LOG, LOG_COLUMNS);
		createTable(db, BOOKING, BOOKING_COLUMNS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static void createTable(SQLiteDatabase db, String table, String[] columns) {
		// Example: {"time", "text"} gives CREATE TABLE tableLog (id INTEGER PRIMARY KEY
		// AUTOINCREMENT, time TEXT, text TEXT); join puts " TEXT, " between names and the final "
		// TEXT" closes the last one.
		db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TextUtils.join(" TEXT, ", columns) + " TEXT)");
	}

	/**
	 * Pairs columns with values; a null value is stored as "".
	 */
	static ContentValues values(String[] columns, String... values) {
		ContentValues contentValues = new ContentValues();
		// Loops over the columns, so values needs at least as many entries, in the same order;
		// extra values are ignored.
		for (int i = 0; i < columns.length; i++) {
			// Storing "" instead of null means reads get "" for a missing value, and it matches
			// the keys that text() builds.
			contentValues.put(columns[i], values[i] == null ? "" : values[i]);
		}
		return contentValues;
	}

	private static String text(String value) {
		// A null key becomes "", so it matches rows whose value values() stored as "".
		return value == null ? "" : value;
	}

	private boolean exists(String table, String where, String... args) {
		// Counts the matching rows; any count above zero gives true, duplicates included.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, args) > 0;
	}

	// Favourite locations and recent drop-offs

	private static ContentValues locationValues(Address a) {
		return values(LOCATION_COLUMNS, a.getName(), a.getAddressType(), a.getBlockNumber(), a.getUnitNumber(),
				a.getAddress(), a.getLatitude(), a.getLongitude(), a.getIconIndex(), a.getPostalCode(), a.getPlaceId(),
				a.getPickupPoint(), a.getStreet());
	}

	/**
	 * Reads every row in the given order and closes the cursor after the loop.
	 */
	private List<Address> getLocations(String table, String order) {
		List<Address> list = new ArrayList<Address>();
		Cursor c = getReadableDatabase().query(table, null, null, null, null, null, order);
		while (c.moveToNext()) {
			// Cursor position n holds LOCATION_COLUMNS[n-1], so position 12 is street, which is
			// set after construction; position 0 is the id.
			Address address = new Address(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), false,
					c.getString(11));
			address.setStreet(c.getString(12));
			list.add(address);
		}
		c.close();
		return list;
	}

	public List<Address> getFavouriteLocations() {
		// Ascending id is insertion order, since ids autoincrement.
		return getLocations(FAV_LOCATION, "id ASC");
	}

	public void insertFavouriteLocation(Context context, Address address) {
		// Inserts without a duplicate check; two inserts of one address give two rows, and
		// removeFavourite then deletes both, since it matches on the address text.
		getWritableDatabase().insert(FAV_LOCATION, null, locationValues(address));
	}

	/**
	 * Rewrites the favourite whose id the address carries.
	 */
	public void updateFavouriteLocation(Address address) {
		// An address without a favourite id gives the key "", which equals no integer id, so no
		// row changes.
		getWritableDatabase().update(FAV_LOCATION, locationValues(address), "id = ?", new String[]{text(address.getFavouriteId())});
	}

	public boolean isFavouriteLocation(Address address) {
		return exists(FAV_LOCATION, "address = ?", text(address.getAddress()));
	}

	public void removeFavourite(Address address) {
		getWritableDatabase().delete(FAV_LOCATION, "address = ?", new String[]{text(address.getAddress())});
	}

	/**
	 * Newest first.
	 */
	public List<Address> getRecentDropOffs() {
		return getLocations(RECENT_DROP_OFF, "id DESC");
	}

	public void insertRecentDropOff(Context context, Address address) {
		getWritableDatabase().insert(RECENT_DROP_OFF, null, locationValues(address));
	}

	public void updateRecentDropOff(Address address) {
		// Rewrites every recent drop-off with the same address text, unlike
		// updateFavouriteLocation, which matches on id.
		getWritableDatabase().update(RECENT_DROP_OFF, locationValues(address), "address = ?", new String[]{text(address.getAddress())});
	}

	public boolean isRecentDropOff(Address address) {
		return exists(RECENT_DROP_OFF, "address = ?", text(address.getAddress()));
	}

	// Favourite journeys

	private static ContentValues journeyValues(Journey j) {
		return values(JOURNEY_COLUMNS, j.getTitle(), j.getPickupName(), j.getPickupStreet(), j.getPickupUnitNumber(),
				j.getPickupAddress(), j.getDropOffName(), j.getDropOffStreet(), j.getDropOffUnitNumber(),
				j.getDropOffAddress(), j.getPickupLatitude(), j.getDropOffLatitude(), j.getPickupLongitude(),
				j.getDropOffLongitude(), j.getIconId(), j.getPickupBuildingName(), j.getDropOffBuildingName(),
				j.getPickupBlockNumber(), j.getDropOffBlockNumber(), j.getPickupPoint(), j.getDropOffPoint());
	}

	private static String[] journeyKey(Journey journey) {
		return new String[]{text(journey.getPickupAddress()), text(journey.getDropOffAddress())};
	}

	public List<Journey> getFavouriteJourneys() {
		List<Journey> list = new ArrayList<Journey>();
		Cursor c = getReadableDatabase().query(FAV_JOURNEY, null, null, null, null, null, "id ASC");
		while (c.moveToNext()) {
			// Cursor position n holds JOURNEY_COLUMNS[n-1] and position 0 is the id; the ""
			// arguments are values this table does not store.
			list.add(new Journey(c.getString(0), "", c.getString(1), "", c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
					c.getString(11), c.getString(12), c.getString(13), c.getString(14), "", c.getString(15),
					c.getString(16), c.getString(17), c.getString(18), c.getString(19), c.getString(20)));
		}
		c.close();
		return list;
	}

	public void insertFavouriteJourney(Context context, Journey journey) {
		getWritableDatabase().insert(FAV_JOURNEY, null, journeyValues(journey));
	}

	/**
	 * Rewrites the journey with the journey's id.
	 */
	public void updateFavouriteJourney(Journey journey) {
		// As with locations, a journey without an id updates nothing.
		getWritableDatabase().update(FAV_JOURNEY, journeyValues(journey), "id = ?", new String[]{text(journey.getJourneyId())});
	}

	public boolean isFavouriteJourney(Journey journey) {
		// Two journeys count as the same favourite when both address texts match, whatever their
		// titles or coordinates.
		return exists(FAV_JOURNEY, "pickupAddress = ? AND dropOffAddress = ?", journeyKey(journey));
	}

	/**
	 * True when a journey was removed.
	 */
	public boolean removeJourney(Journey journey) {
		// Deletes every journey with that pickup and drop-off pair; a delete count of 0 gives
		// false.
		return getWritableDatabase().delete(FAV_JOURNEY, "pickupAddress = ? AND dropOffAddress = ?", journeyKey(journey)) > 0;
	}

	// Mobile numbers

	/**
	 * Stores a number (isDefault "1" or "0", date or "nodate"), replacing a stored one with the
	 * same mobile.
	 */
	public void saveUser(String countryCode, String mobile, String isDefault, String date) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting and then inserting gives the number a new highest id, so getUser returns it
		// next, and only one row is kept for each mobile.
		db.delete(CONTACT, "mobile = ?", new String[]{text(mobile)});
		db.insert(CONTACT, null, values(CONTACT_COLUMNS, countryCode, mobile, isDefault, date));
	}

	private List<ContactRecord> getContacts(String order, String limit) {
		List<ContactRecord> list = new ArrayList<ContactRecord>();
		// limit goes straight into the query, and null returns all rows.
		Cursor c = getReadableDatabase().query(CONTACT, null, null, null, null, null, order, limit);
		while (c.moveToNext()) {
			// Position 0 is the id, followed by the four CONTACT_COLUMNS.
			list.add(new ContactRecord(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		return list;
	}

	public List<ContactRecord> getContacts() {
		return getContacts("id ASC", null);
	}

	/**
	 * The number saved last, or null.
	 */
	public ContactRecord getUser() {
		// Descending id with limit 1 picks the row saveUser wrote last, since every save inserts
		// it again.
		List<ContactRecord> list = getContacts("id DESC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public int getCount() {
		// Counts every stored number, default or not.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), CONTACT);
	}

	public boolean exists(ContactRecord record) {
		// Matches on the mobile alone; the country code plays no part.
		return exists(CONTACT, "mobile = ?", text(record.getMobile()));
	}

	public void removeContact(ContactRecord record) {
		getWritableDatabase().delete(CONTACT, "mobile = ?", new String[]{text(record.getMobile())});
	}

	// Event log

	public void addEntry(String time, String text) {
		// time and text are stored as given; entries are ordered by id, not by the time value.
		getWritableDatabase().insert(LOG, null, values(LOG_COLUMNS, time, text));
	}

	/**
	 * Oldest first, each as "time text".
	 */
	public List<String> getEntries() {
		List<String> list = new ArrayList<String>();
		Cursor c = getReadableDatabase().query(LOG, null, null, null, null, null, "id ASC");
		while (c.moveToNext()) {
			// Position 1 is time and 2 is text; the id at 0 is left out.
			list.add(c.getString(1) + " " + c.getString(2));
		}
		c.close();
		return list;
	}

	// Booking history

	public List<Booking> getBookings(String mobile) {
		List<Booking> list = new ArrayList<Booking>();
		// Only this mobile's rows, in insertion order, which is the order saveBookings wrote them.
		Cursor c = getReadableDatabase().query(BOOKING, null, "mobile = ?", new String[]{text(mobile)}, null, null, "id ASC");
		while (c.moveToNext()) {
			// Positions 2 to 4 are date, dateMillis and json; the mobile is not passed on.
			list.add(new Booking(c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		return list;
	}

	/**
	 * Deletes bookings dated before the given time (and those whose date could not be read).
	 */
	public void deleteOlderThan(long millis) {
		// dateMillis is stored as text, so the CAST gives the comparison INTEGER affinity and it
		// becomes numeric. "999" < "1000" is false as text but true after the cast. A value that
		// does not begin with digits casts to 0, so any positive millis deletes it.
		getWritableDatabase().delete(BOOKING, "CAST(dateMillis AS INTEGER) < ?", new String[]{String.valueOf(millis)});
	}
}
