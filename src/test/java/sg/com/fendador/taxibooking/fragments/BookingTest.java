/*
 * Drives the booking flow of MainActivity against the stub server. Each test launches on the
 * booking home, fills the new-booking form through the address search, the map picker, the time,
 * type and fare pickers, then submits and checks what the server received and what the app shows.
 * launch sets the main field that shown and every helper read. click and clickIn assert that the
 * view took the click and then call waitFor. book snapshots the server's last booking, so only a
 * newly received one counts. prepare runs before each test, filling the address database and
 * fixing the device id.
 */
package sg.com.fendador.taxibooking.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.fendador.taxibooking.AppTestBase;
import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.database.AddressDatabase;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.BannedDialog;
import sg.com.fendador.taxibooking.dialog.FareChoiceDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTestBase {

    /**
     * The full text the address search gives for the pickup; it is compared against the form, the
     * sent booking and the favourite form.
     */
    private static final String ION = "ION ORCHARD, 2 ORCHARD TURN, SINGAPORE 238801";
    /**
     * Set by launch; null until a test has called it.
     */
    private MainActivity main;

    @Before
    public void prepare() {
        new AddressDatabase(context).prepareDatabase(); // the splash screen's step
        // A fixed ANDROID_ID, so every test submits from the same device id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private MainActivity launch(String mobile) throws Exception {
        signedUp("65", mobile, "BOB LIM");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // launch returns only once the booking home fragment is showing.
        waitFor(() -> shown() instanceof BookingFragment);
        return main;
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so the assert fails on a
        // button that does nothing.
        assertTrue(shown().getView().findViewById(id).performClick());
        waitFor(() -> true);
    }

    private void clickIn(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        waitFor(() -> true);
    }

    /**
     * Joins all texts with "|", so a single contains check covers the whole screen.
     */
    private String shownText() {
        return String.join("|", texts(shown().getView()));
    }

    /** Opens the form from a home button and picks the pickup through the address search. */
    private void formWithPickup(int homeButton, String search) {
        click(homeButton);
        waitFor(() -> shown() instanceof NewBookingFragment);
        click(R.id.lblPickup);
        // The pickup label opens the search dialog, which latestDialog then returns.
        pickSearched(latestDialog(), search);
    }

    /** Types into the address search and picks its first match. */
    private static void pickSearched(Dialog dialog, String search) {
        ((EditText) dialog.findViewById(R.id.txtSearch)).setText(search);
        ListView list = dialog.findViewById(R.id.list);
        // More than one row means at least one match besides the header row.
        waitFor(() -> list.getCount() > 1);
        list.performItemClick(null, 1, 1); // row 0 is the free-text header
        waitFor(() -> true);
    }

    /** Books and returns what the server got; a booking an earlier test left there doesn't count. */
    private Map<String, String> book() {
        // Snapshot taken before the click; the wait then needs both the status screen and a
        // booking that is not equal to the snapshot.
        Map<String, String> previous = server.lastBooking();
        click(R.id.lblBook);
        waitFor(() -> shown() instanceof StatusFragment && server.lastBooking() != null
                && !server.lastBooking().equals(previous));
        return server.lastBooking();
    }

    /**
     * Calendar.get returns fields in the calendar's own time zone, so the pickers receive the time
     * as seen in that zone; OK is pressed last.
     */
    private void setPickerTime(Dialog dialog, Calendar at) {
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(at.get(Calendar.MINUTE));
        clickIn(dialog, R.id.btnOK);
    }

    @Test
    public void booksATaxiNowFromSearchAndMap() throws Exception {
        launch("91110901");
        // The greeting follows the current hour in GMT+8: below 12 it is morning, below 18
        // afternoon, otherwise evening, so hour 17 expects "Good Afternoon".
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
        String home = shownText();
        assertTrue(home, home.contains(hour < 12 ? "Good Morning" : hour < 18 ? "Good Afternoon" : "Good Evening"));
        assertTrue(home, home.contains("Mr BOB LIM"));
        // no favourites yet: the two add-favourite shortcuts
        waitFor(() -> ((LinearLayout) shown().getView().findViewById(R.id.favListLayout)).getChildCount() == 2);

        // Picks the first search match as the pickup and expects the form to show its full text.
        formWithPickup(R.id.bookNowLayout, "ION");
        assertTrue(shownText(), shownText().contains(ION));
        // a typed destination has no position: the map opens all the same
        click(R.id.lblDropOff);
        ((EditText) latestDialog().findViewById(R.id.txtSearch)).setText("Hotel lobby");
        // lblFreeText takes the typed text as it is, and the form shows it upper-cased.
        clickIn(latestDialog(), R.id.lblFreeText);
        assertTrue(shownText(), shownText().contains("HOTEL LOBBY"));

        click(R.id.imgMap);
        waitFor(() -> shown() instanceof LocationPickerFragment);
        // The picker is switched to the drop-off before the map is tapped, so the tap sets the
        // drop-off.
        click(R.id.lblDropOff);
        GoogleMap map = ((SupportMapFragment) shown().getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        waitFor(() -> map.onMapClickListener != null);
        map.onMapClickListener.onMapClick(new LatLng(1.2835, 103.8606)); // a tap beside Marina Bay Sands
        // Waits both for the address found under the tap and for a route line to be drawn.
        waitFor(() -> shownText().contains("MARINA BAY SANDS") && !map.polylines.isEmpty());
        for (int id : new int[] {R.id.lblPickup, R.id.lblDropOff, R.id.lblAddress, R.id.lblDone}) {
            assertTrue(onScreen(shown().getView().findViewById(id)));
        }
        click(R.id.lblDone);
        waitFor(() -> shown() instanceof NewBookingFragment);
        assertTrue(shownText(), shownText().contains("MARINA BAY SANDS"));

        click(R.id.lblTaxiType);
        ListView types = latestDialog().findViewById(R.id.listData);
        // Row 1 of the taxi types shows as the Premium Taxi on the form and is sent as taxitypeId
        // "2".
        types.performItemClick(null, 1, 1);
        waitFor(() -> shownText().contains("Premium Taxi"));
        click(R.id.lblFare);
        waitFor(() -> latestDialog() instanceof FareChoiceDialog);
        // Chooses the metered fare in the fare dialog.
        clickIn(latestDialog(), R.id.meteredFareLayout);
        ((EditText) shown().getView().findViewById(R.id.txtPickupPoint)).setText("Taxi stand B");
        ((EditText) shown().getView().findViewById(R.id.txtDriverNote)).setText("Two bags");

        Map<String, String> sent = book();
        assertEquals(ION, sent.get("startingAddress"));
        assertTrue(sent.get("endingAddress"), sent.get("endingAddress").startsWith("MARINA BAY SANDS"));
        assertEquals("2", sent.get("taxitypeId"));
        assertEquals("Taxi stand B", sent.get("pickupPoint"));
        assertEquals("Two bags", sent.get("driverNote"));
        // A booking for now is sent with advancebooking "false", and both the fare estimate and
        // the distance must be filled.
        assertEquals("false", sent.get("advancebooking"));
        assertFalse(sent.get("estFareLower").isEmpty());
        assertFalse(sent.get("distance").isEmpty());
        waitFor(() -> shownText().contains("ION ORCHARD"));
        // the map picker sent the pickup's position to the server
        assertEquals(sent.get("startingLat") + "," + sent.get("startingLong"), server.lastLocation("65", "91110901"));

        // the accepted booking's drop-off is among the recent destinations
        waitFor(() -> !new FavouriteStore(context).getRecentDropOffs().isEmpty());
        toForm();
        click(R.id.imgDropOffList);
        waitFor(() -> shown() instanceof BookingListFragment);
        ExpandableListView list = shown().getView().findViewById(R.id.listAddress);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter recent = list.getExpandableListAdapter();
        // Group 0 of the adapter is the recent-destinations group. Its first child, built fresh
        // with a null convertView, must show the sent drop-off address.
        assertEquals("RECENT DESTINATIONS", recent.getGroup(0));
        assertTrue(String.join("|", texts(recent.getChildView(0, 0, false, null, list))).contains(sent.get("endingAddress")));
    }

    @Test
    public void aMapTapThatGeocodesToNothingTakesTheNearestStoredPlace() throws Exception {
        launch("91110905");
        click(R.id.bookNowLayout);
        waitFor(() -> shown() instanceof NewBookingFragment);
        click(R.id.imgMap);
        waitFor(() -> shown() instanceof LocationPickerFragment);
        GoogleMap map = ((SupportMapFragment) shown().getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        waitFor(() -> map.onMapClickListener != null);
        // open sea far south of Singapore: the geocoder finds nothing there, and there is no location fix
        map.onMapClickListener.onMapClick(new LatLng(0.5, 104.0));
        TextView address = shown().getView().findViewById(R.id.lblAddress);
        // Waits for any text, then requires the exact stored place returned for that tap.
        waitFor(() -> address.getText().length() > 0);
        assertEquals("65 CHANGI AIRPORT TERMINAL 3, 65 AIRPORT BOULEVARD, SINGAPORE 819663", address.getText().toString());
        click(R.id.lblDropOff);
        // Switching to the drop-off clears the shown address.
        assertEquals("", address.getText().toString());
        // A tap one degree further west yields a different stored place, so the fallback depends
        // on where the tap lands.
        map.onMapClickListener.onMapClick(new LatLng(0.5, 103.0));
        waitFor(() -> address.getText().length() > 0);
        assertEquals("1 JURONG POINT, 1 JURONG WEST CENTRAL 2, SINGAPORE 648886", address.getText().toString());
    }

    /** The Booking tab again, on its form. */
    private void toForm() {
        main.onResult("Booking", ActionCodes.MENU_ITEM, 0, null);
        waitFor(() -> shown() instanceof NewBookingFragment);
    }

    private View statusRow() {
        ListView list = main.findViewById(R.id.listStatus);
        // Returns null when the list is missing or has no rows, so later can poll it safely.
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private void openDetail() {
        // The row can be opened once it shows "MIN".
        later(() -> statusRow() != null && texts(statusRow()).contains("MIN"));
        statusRow().findViewById(R.id.detailLayout).performClick();
        waitFor(() -> shown() instanceof BookingDetailFragment);
    }

    @Test
    public void aSubmittedBookingsDetailGoesBackAndCancelsToTheStatusList() throws Exception {
        launch("91110904");
        formWithPickup(R.id.bookNowLayout, "ION");
        book();
        openDetail();
        // Back from the detail opened on the status row returns to the status list.
        main.onBackPressed();
        waitFor(() -> shown() instanceof StatusFragment);

        openDetail();
        // btnCancel is looked up on the activity, not in the fragment's view.
        main.findViewById(R.id.btnCancel).performClick();
        clickIn(latestDialog(), R.id.btnOK);
        waitFor(() -> shown() instanceof StatusFragment);
        later(() -> statusRow() != null && texts(statusRow()).contains("Booking cancelled"));
    }

    @Test
    public void booksInAdvanceOnlyForALaterTime() throws Exception {
        launch("91110902");
        formWithPickup(R.id.advanceBookingLayout, "VIVOCITY");
        click(R.id.lblAdvanceTime);
        Dialog picker = latestDialog();
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // One hour before now must be rejected; the later add of 3 hours makes it 2 hours after
        // now, which the picker accepts and then closes.
        at.add(Calendar.HOUR_OF_DAY, -1);
        setPickerTime(picker, at);
        // latestDialog is now the message dialog shown over the picker.
        assertEquals("Advance Booking must be made later than current time",
                ((TextView) latestDialog().findViewById(R.id.lblMessage)).getText().toString());
        at.add(Calendar.HOUR_OF_DAY, 3);
        setPickerTime(picker, at);
        assertFalse(picker.isShowing());

        Map<String, String> sent = book();
        assertEquals("true", sent.get("advancebooking"));
        // "%tF'T'%<tH:%<tM" formats as YYYY-MM-DD'T'HH:MM in the calendar's zone. Removing the
        // quotes gives YYYY-MM-DDTHH:MM, the prefix advancebookingdate must start with, so seconds
        // and zone are not compared.
        assertTrue(sent.get("advancebookingdate"), sent.get("advancebookingdate")
                .startsWith(String.format("%tF'T'%<tH:%<tM", at).replace("'", "")));
        assertTrue(sent.get("startingAddress").startsWith("VIVOCITY"));
        waitFor(() -> shownText().contains("VIVOCITY"));
    }

    @Test
    public void submitRepliesRebookPromoErrorAndBan() throws Exception {
        launch("91110903");
        formWithPickup(R.id.bookNowLayout, "ION");
        Map<String, String> first = book();

        // the same pickup again: the server asks to confirm, OK resends it as repeating
        toForm();
        click(R.id.lblBook);
        // The server's reply to a repeated pickup shows an OkCancelDialog whose message ends with
        // "Book another taxi?".
        waitFor(() -> latestDialog() instanceof OkCancelDialog);
        assertTrue(((TextView) latestDialog().findViewById(R.id.lblMessage)).getText().toString().endsWith("Book another taxi?"));
        clickIn(latestDialog(), R.id.btnOK);
        // After OK, the resent booking must differ from the first and carry repeating "true".
        waitFor(() -> !server.lastBooking().equals(first));
        assertEquals("true", server.lastBooking().get("repeating"));

        // a bad promo code: the message, then the form again with the code marked
        toForm();
        ((EditText) shown().getView().findViewById(R.id.txtPromoCode)).setText("NOPE");
        click(R.id.lblBook);
        // messageOf returns null while no message dialog is open, and the literal is the receiver
        // of equals, so the wait can poll safely.
        waitFor(() -> "Promo code NOPE is not valid.".equals(messageOf(latestDialog())));
        clickIn(latestDialog(), R.id.btnOk);
        waitFor(() -> shown() instanceof NewBookingFragment);
        EditText promo = shown().getView().findViewById(R.id.txtPromoCode);
        assertEquals("NOPE", promo.getText().toString());
        // The rejected code stays in the field, coloured with booking_error.
        assertEquals(main.getResources().getColor(R.color.booking_error), promo.getCurrentTextColor());

        // a barred number
        promo.setText("");
        // setBanned marks this country code and number on the stub server, and the next submit
        // must bring up BannedDialog.
        server.setBanned("65", "91110903", true);
        click(R.id.lblBook);
        waitFor(() -> latestDialog() instanceof BannedDialog);
    }

    @Test
    public void theListsFavouriteFormOpensItsMapWithNoAddressPickedOrNoNetwork() throws Exception {
        launch("91110906");
        click(R.id.bookNowLayout);
        waitFor(() -> shown() instanceof NewBookingFragment);
        click(R.id.imgDropOffList);
        waitFor(() -> shown() instanceof BookingListFragment);
        // The plus button opens the favourite form as a dialog, taken as the latest dialog.
        main.getBtnPlusBooking().performClick();
        Dialog favourite = latestDialog();
        // no address yet, and the map's Done with nothing picked: the form stays as it was
        clickIn(favourite, R.id.imgMap);
        waitFor(() -> shown() instanceof PickupMapFragment);
        click(R.id.lblDone);
        // The favourite dialog must still be open after Done with nothing picked on the map.
        assertTrue(favourite.isShowing());

        clickIn(favourite, R.id.lblAddress);
        pickSearched(latestDialog(), "ION");
        // Picking from the search fills the dialog's address label with the match's full text.
        assertEquals(ION, ((TextView) favourite.findViewById(R.id.lblAddress)).getText().toString());
        // with no network the geocode fails: its message, and the map opens all the same
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickIn(favourite, R.id.imgMap);
        // The message is passed as the assertion message, so a failure shows what was actually
        // shown.
        assertTrue(messageOf(latestDialog()), messageOf(latestDialog()).startsWith("Sorry! No data or limited network"));
        waitFor(() -> shown() instanceof PickupMapFragment);
    }

    private static String messageOf(Dialog dialog) {
        // Returns null when there is no dialog or it has no lblMessage; callers either compare
        // against a literal first or pass the result as an assertion message.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.lblMessage);
        return message == null ? null : message.getText().toString();
    }
}
