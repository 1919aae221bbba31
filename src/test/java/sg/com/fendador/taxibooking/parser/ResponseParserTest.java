/*
 * Feeds replies shaped like the test server's to ResponseParser and checks the models and stored
 * values that come out. The static parseConfig turns the config reply into BookingConfig with its
 * taxi types. parseResponse with JOB_STATUS_REQUEST gives a Hashtable of BookingInfo keyed by
 * refId. With HISTORY, parseResponse stores the trips in FavouriteStore and updates AppPrefs's
 * number, and parseBookingHistory then reads them back. The test sets the static
 * MainActivity.taxiTypes and phoneParts before the calls that are expected to read them.
 */
package sg.com.fendador.taxibooking.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.util.AppPrefs;

/** Replies as the stub server sends them, turned into the app's models. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * Field names differ from the getters: bookingHistoryMaxCount "1" is read as
     * getTripHistoryLatestLimit, and enableReceipt as getHistoryFlag. The limit of 1 also caps the
     * history read back later.
     */
    private static final String CONFIG = "{\"status\":\"TRUE\",\"bookingHistoryMaxCount\":\"1\",\"enableReceipt\":\"true\","
            + "\"feedback_email\":\"feedback@booking.example\",\"service_hotline\":\"+6562255577\",\"banner_adv_show_time\":\"5\","
            + "\"taxitypes\":[{\"id\":\"1\",\"name\":\"Standard Taxi\",\"booking_fees\":\"3.30\",\"imageType\":1},"
            + "{\"id\":\"2\",\"name\":\"Premium Taxi\",\"booking_fees\":\"3.90\",\"imageType\":2}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Instance for the non-static parseResponse and parseBookingHistory. parseConfig is static.
     */
    private final ResponseParser parser = new ResponseParser();

    @Test
    public void configJobStatusAndHistoryBecomeModels() {
        BookingConfig config = ResponseParser.parseConfig(CONFIG);
        assertEquals("1", config.getTripHistoryLatestLimit());
        assertEquals("true", config.getHistoryFlag());
        assertEquals("feedback@booking.example", config.getFeedbackEmail());
        // Index 1 is the second entry in taxitypes, the one with id 2.
        assertEquals("Premium Taxi", config.getTaxiTypes().get(1).getName());

        // Set before the job-status parse so that taxitype "2" in the reply can be named Premium
        // Taxi.
        MainActivity.taxiTypes = config.getTaxiTypes();
        Hashtable<?, ?> jobs = (Hashtable<?, ?>) parser.parseResponse(context, "{\"status\":\"TRUE\",\"mobileNo\":\"91110001\","
                + "\"countrycode\":\"65\",\"refIds\":[{\"status\":2,\"refId\":\"TB100001\",\"taxitype\":\"2\",\"advancebooking\":\"false\","
                + "\"startingAddress\":\"Raffles Place, 5 Raffles Place\",\"endingAddress\":\"ION Orchard, 2 Orchard Turn\","
                + "\"drivername\":\"Tan Ah Kow\",\"cabnumber\":\"SHA1234A\",\"ETA\":\"3\",\"flatFare\":\"0\"}]}", RequestCodes.JOB_STATUS_REQUEST);
        // The Hashtable is keyed by each entry's refId.
        BookingInfo job = (BookingInfo) jobs.get("TB100001");
        assertEquals(2, job.getStatus());
        assertEquals("Premium Taxi", job.getTaxiTypeName());
        assertEquals("Raffles Place, 5 Raffles Place", job.getStartAddress());
        assertEquals("SHA1234A", job.getTaxiNumber());
        // The reply's cabnumber comes back as getTaxiNumber and its ETA as getEstimateMinutes.
        assertEquals("3", job.getEstimateMinutes());

        // History is stored under the number, newest first, and read back up to the config's limit.
        AppPrefs.setConfig(context, CONFIG);
        // Code 65, number 91110001 and a date field: the number the history below is stored under
        // and read back by.
        MainActivity.phoneParts = new String[]{"65", "91110001", "nodate"};
        String trip = "{\"date\":\"%s\",\"drivername\":\"Tan Ah Kow\",\"cabnumber\":\"SHA1234A\",\"refId\":\"%s\",\"driverID\":\"10231\","
                + "\"totalAmt\":\"%s\",\"nonbooking\":\"true\",\"isWestpacPayment\":\"%s\",\"startingAddress\":\"Raffles Place\"}";
        // Both trips share this one timestamp, in second precision with a numeric zone offset such
        // as +0800.
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new java.util.Date());
        parser.parseResponse(context, "{\"status\":\"TRUE\",\"message\":\"\",\"bookinghistory\":["
                + String.format(trip, now, "TB100002", "25.00", "true") + "," + String.format(trip, now, "TB100001", "14.86", "false") + "]}",
                RequestCodes.HISTORY);
        // The history reply also rewrites the stored number, with a trip date in place of the date
        // field.
        assertEquals("65 91110001 " + now, AppPrefs.getMobileNo(context));
        List<BookingHistoryItem> rows = parser.parseBookingHistory(new FavouriteStore(context).getBookings("91110001"), context);
        // Two trips were sent, but the config limit of 1 keeps only one.
        assertEquals(1, rows.size());
        BookingHistoryItem row = rows.get(0);
        // TB100002 came first in the reply and is the one kept.
        assertEquals("TB100002", row.getBookingId());
        assertEquals("25.00", row.getPrice());
        // The trip's "true" payment flag is what getHasReceipt reports.
        assertEquals("true", row.getHasReceipt());
        assertEquals("Raffles Place", row.getPickupAddress());
    }
}
