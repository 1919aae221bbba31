/*
 * Exercises favourite locations and journeys in MainActivity under Robolectric against the stub
 * server. The tests cover adding through AddFavouriteFragment, listing, renaming, deleting,
 * booking from a row, adding from the booking page's address list, validation messages and banner
 * click counting. openFavourites signs up, prepares the address database, builds the activity and
 * opens Favourites through onResult. After that, every helper reads the current page through main.
 * The add helper taps the plus button and fills the address fields through search dialogs. It then
 * returns the text of the message the save raised, after pressing that message's OK. Steps within
 * a test depend on earlier ones, such as the journey using locations added just before.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.database.AddressDatabase;
import sg.com.fendador.taxibooking.fragments.AddFavouriteFragment;
import sg.com.fendador.taxibooking.fragments.FavouritesFragment;
import sg.com.fendador.taxibooking.fragments.NewBookingFragment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestBase {

    private MainActivity main;

    /** A signed-up user opens Favourites from the menu. */
    private void openFavourites() throws Exception {
        signedUp("65", "91110012", "FAY LIM");
        new AddressDatabase(context).prepareDatabase();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        // Feeds the activity a menu-item result for Favourites, reaching the page without opening
        // the side menu.
        main.onResult("Favourites", ActionCodes.MENU_ITEM, 0, null);
        waitFor(() -> shown() instanceof FavouritesFragment);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    private void click(int id) {
        shown().getView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    /**
     * Sets the text directly; no key events or editor actions are sent.
     */
    private void type(int id, String text) {
        ((TextView) shown().getView().findViewById(id)).setText(text);
    }

    /** Taps an address field and picks the first suggestion for the query. */
    private void pick(int field, String query) {
        click(field);
        // The search dialog opened by tapping the field is the most recent dialog.
        pick(latestDialog(), query);
    }

    private void pick(Dialog search, String query) {
        ((EditText) search.findViewById(R.id.txtSearch)).setText(query);
        // The first suggestion sits at position 1, so the wait needs at least two items before
        // clicking it.
        waitFor(() -> ((ListView) search.findViewById(R.id.list)).getAdapter().getCount() > 1);
        ListView list = search.findViewById(R.id.list);
        list.performItemClick(null, 1, 0);
        waitFor(() -> true);
    }

    /** Fills and saves a new favourite from the plus button; returns the message shown. */
    private String add(String pickup, String destination, int icon, String title) {
        // null pickup or destination skips that search, icon 0 chooses no icon, and the title is
        // always typed, even when empty, so each validation message can be reached.
        main.getBtnPlusFav().performClick();
        waitFor(() -> shown() instanceof AddFavouriteFragment);
        if (pickup != null) pick(R.id.lblAddress, pickup);
        if (destination != null) pick(R.id.lblAddress2, destination);
        if (icon != 0) {
            // The icon must be reported on screen before it is clicked.
            assertTrue(onScreen(shown().getView().findViewById(icon)));
            click(icon);
        }
        type(R.id.lblTitle, title);
        return save();
    }

    private String save() {
        return message(shown().getView().findViewById(R.id.lblSave));
    }

    /** Taps the button and then OK on the message it shows; returns the message. */
    private String message(View button) {
        // Counts the dialogs already shown so only ones raised by this click are searched; with 3
        // shown before, subList(3, size) holds just the new ones.
        int shown = ShadowDialog.getShownDialogs().size();
        button.performClick();
        // A one-element array, because the lambda cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            for (Dialog d : all.subList(shown, all.size()))
                if (d.isShowing() && d.findViewById(R.id.lblMessage) != null) found[0] = d;
            return found[0] != null;
        });
        String message = ((TextView) found[0].findViewById(R.id.lblMessage)).getText().toString();
        found[0].findViewById(R.id.btnOk).performClick();
        waitFor(() -> true);
        return message;
    }

    /** After a success message: its OK has gone back to the list. */
    private void listed() {
        waitFor(() -> shown() instanceof FavouritesFragment);
    }

    /** The list row showing the title, as its adapter builds it. */
    private View row(int listId, String title) {
        ListView list = shown().getView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row on each call, so clicks on it
            // run the adapter's own listeners rather than touching an on-screen row; null is
            // returned when no row has the title.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(title)) return row;
        }
        return null;
    }

    @Test
    public void addsListsEditsDeletesAndBooksFromFavourites() throws Exception {
        openFavourites();
        assertEquals("Successfully Added to Favourite Location", add("ION", null, R.id.favImg3, "HOME"));
        listed();
        assertEquals("Successfully Added to Favourite Location", add("VIVO", null, R.id.favImg5, "WORK"));
        listed();
        // The row shows the full address taken from the picked suggestion.
        assertTrue(texts(row(R.id.listLocation, "HOME")).contains("2 ION ORCHARD, 2 ORCHARD TURN, SINGAPORE 238801"));
        assertTrue(row(R.id.listLocation, "WORK") != null);

        click(R.id.lblTabJourney);
        // Journeys are saved with a different message from locations and listed in listJourney1.
        assertEquals("Successfully Added to Favourite Journey List", add("ION", "VIVO", R.id.favImg1, "TRIP"));
        listed();
        View trip = row(R.id.listJourney1, "TRIP");
        assertTrue(texts(trip).contains("1 VIVOCITY, 1 HARBOURFRONT WALK, SINGAPORE 098585"));
        // booking the journey: its pickup and drop-off in their places
        trip.findViewById(R.id.addressLayout).performClick();
        waitFor(() -> shown() instanceof NewBookingFragment);
        assertTrue(((TextView) shown().getView().findViewById(R.id.lblPickup)).getText().toString().startsWith("ION ORCHARD"));
        assertTrue(((TextView) shown().getView().findViewById(R.id.lblDropOff)).getText().toString().startsWith("VIVOCITY"));
        main.onBackPressed();
        listed();

        click(R.id.lblTabLocations);
        row(R.id.listLocation, "WORK").findViewById(R.id.lblEdit).performClick();
        waitFor(() -> shown() instanceof AddFavouriteFragment);
        type(R.id.lblTitle, "OFFICE");
        // A rename is saved without the message helper; the test only waits to be back on the
        // list, then checks that the old title is gone.
        click(R.id.lblSave);
        waitFor(() -> shown() instanceof FavouritesFragment);
        assertTrue(row(R.id.listLocation, "OFFICE") != null);
        assertEquals(null, row(R.id.listLocation, "WORK"));

        row(R.id.listLocation, "HOME").findViewById(R.id.lblDelete).performClick();
        // The delete confirmation's button id is btnOK, not btnOk.
        latestDialog().findViewById(R.id.btnOK).performClick();
        waitFor(() -> row(R.id.listLocation, "HOME") == null);

        row(R.id.listLocation, "OFFICE").findViewById(R.id.addressLayout).performClick();
        waitFor(() -> shown() instanceof NewBookingFragment);
        // The page texts are the assertion message, shown on failure.
        assertTrue(texts(shown().getView()).toString(),
                texts(shown().getView()).contains("VIVOCITY, 1 HARBOURFRONT WALK, SINGAPORE 098585"));

        // The address list's add button opens the favourite dialog.
        click(R.id.imgPickupList);
        // On the booking page the address list's plus opens a favourite dialog rather than the add
        // page; that dialog is kept while a nested search dialog picks the address.
        main.getBtnPlusBooking().performClick();
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.lblAddress).performClick();
        pick(latestDialog(), "SUNTEC");
        assertTrue(onScreen(dialog.findViewById(R.id.favImg7)));
        dialog.findViewById(R.id.favImg7).performClick();
        // A missing name is refused but the dialog stays open, so the title can be filled and the
        // same add button tapped again.
        assertEquals("Please name your favourite.", message(dialog.findViewById(R.id.lblAdd)));
        ((TextView) dialog.findViewById(R.id.lblTitle)).setText("MALL");
        assertEquals("Successfully Added to Favourite Location", message(dialog.findViewById(R.id.lblAdd)));
        ExpandableListView list = shown().getView().findViewById(R.id.listAddress);
        ExpandableListAdapter saved = list.getExpandableListAdapter();
        // HOME was deleted, so the favourites are OFFICE and the new MALL: the last group reads
        // (2), and MALL is child 1.
        assertEquals("FAVOURITES (2)", saved.getGroup(saved.getGroupCount() - 1));
        assertTrue(texts(saved.getChildView(saved.getGroupCount() - 1, 1, false, null, list)).contains("MALL"));
    }

    @Test
    public void aTappedBannerIsCountedForTheBannerShown() throws Exception {
        openFavourites();
        View banner = shown().getView().findViewById(R.id.imgBanner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        // Only the banner shown, promo1, gets a click counted; promo2 stays at 0.
        waitFor(() -> server.bannerCount("click", "promo1") == 1);
        assertEquals(0, server.bannerCount("click", "promo2"));
    }

    @Test
    public void refusesIncompleteOrRepeatedFavourites() throws Exception {
        openFavourites();
        // Validation runs in order: address, street, icon, name; each failed save leaves the add
        // page open for the next field.
        assertEquals("Please enter address.", add(null, null, 0, ""));
        pick(R.id.lblAddress, "CRAWFORD");
        type(R.id.txtStreet1, "");
        assertEquals("Please enter street.", save());
        type(R.id.txtStreet1, "461");
        assertEquals("Please select an icon.", save());
        click(R.id.favImg2);
        assertEquals("Please name your favourite.", save());
        type(R.id.lblTitle, "HOME");
        assertEquals("Successfully Added to Favourite Location", save());
        listed();
        // The same address is refused even with a different icon and title.
        assertEquals("This location already exists.", add("CRAWFORD", null, R.id.favImg4, "AGAIN"));

        // The refused duplicate leaves the add page open, so back returns to the list.
        main.onBackPressed();
        waitFor(() -> shown() instanceof FavouritesFragment);
        click(R.id.lblTabJourney);
        // Identical pickup and destination are refused for a journey.
        assertEquals("Pick up location and destination cannot be the same.", add("ION", "ION", R.id.favImg1, "TRIP"));
    }
}
