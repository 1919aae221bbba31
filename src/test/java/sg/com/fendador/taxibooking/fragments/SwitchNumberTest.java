/*
 * Drives the Switch Mobile Number screen: a pager with one page per number kept in FavouriteStore.
 * On it the user adds a number through a country-code dialog and an OTP, sets a page's number as
 * default, and deletes the others. signUp seeds both the account and the store, because the page
 * count follows the store rather than the account. Tests check the store's count, the pager's
 * position and adapter count, and the default AppPrefs keeps as country code, number and a date
 * field joined by spaces. A booking posted to the test server stands for a number that is busy.
 */
package sg.com.fendador.taxibooking.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.fendador.taxibooking.AppTestBase;
import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SwitchNumberTest extends AppTestBase {

    /** What sign-up leaves besides signedUp: the number in the store and the opt-ins. */
    private void signUp(String mobile) throws Exception {
        signedUp("65", mobile, "BOB LEE");
        // One stored row gives one pager page. The tests that need more pages add rows with "0" as
        // the third argument.
        new FavouriteStore(context).saveUser("65", mobile, "1", "nodate");
        AppPrefs.setProfileInfo(context, "true@@@true@@@true@@@false@@@false@@@false@@@true");
    }

    /**
     * Each call builds a new activity that reads the store afresh. That is why a test calls it
     * again after saving another number.
     */
    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        main.openTab("Switch Mobile Number", null);
        waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof SwitchNumberFragment);
        return main;
    }

    private static boolean shows(String message) {
        return latestDialog().isShowing() && texts(latestDialog().getWindow().getDecorView()).contains(message);
    }

    @Test
    public void addsASecondNumberWithItsOtpMakesItTheDefaultAndDeletesTheOther() throws Exception {
        signUp("91110201");
        MainActivity main = open();
        ViewPager pager = main.findViewById(R.id.pager1);
        // One page for the single signed-up number.
        assertEquals(1, pager.getAdapter().getCount());
        main.getBtnSwitch().performClick();
        Dialog add = latestDialog();
        pickSingapore(add);
        assertEquals("65", ((TextView) add.findViewById(R.id.ddlCountryCode)).getText().toString());

        // The signed-up number with a leading 0 must still count as a duplicate and be refused.
        enter(add, "091110201");
        assertTrue(shows("This mobile number already exists."));
        latestDialog().dismiss();
        enter(add, "81110202");
        // The add dialog closes only once the number is accepted. The OTP entered next is what
        // stores it.
        waitFor(() -> !add.isShowing());
        enterOtp("81110202");
        // Two rows now, and the pager has moved to the new number's page at index 1.
        assertEquals(2, new FavouriteStore(context).getCount());
        assertEquals(1, pager.getCurrentItem());

        TextView setDefault = main.findViewById(R.id.lblSelectAsDefault);
        // The new page is not the default, so it offers this label, and the label must be visible
        // on screen and not only present in the layout.
        assertEquals("Set as default", setDefault.getText().toString());
        assertTrue(onScreen(setDefault));
        setDefault.performClick();
        // The stored default becomes code, number and date field joined by spaces: "65 81110202
        // nodate".
        waitFor(() -> AppPrefs.getMobileNo(context).equals("65 81110202 nodate"));
        // The page shown now holds the default, so the delete is refused even after the confirm
        // button.
        main.findViewById(R.id.deleteLlayout).performClick();
        latestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(shows("Default mobile number cannot be deleted."));
        latestDialog().dismiss();

        // Back to page 0, the old number. It is no longer the default, so this time the delete
        // goes through.
        main.findViewById(R.id.leftArrow).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.deleteLlayout).performClick();
        latestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(shows("Mobile number is successfully deleted."));
        assertEquals(1, new FavouriteStore(context).getCount());
        // Only the newer number is left, and the pager shrinks to match the store.
        assertEquals("81110202", new FavouriteStore(context).getContacts().get(0).getMobile());
        assertEquals(1, pager.getAdapter().getCount());

        // with no stored opt-ins the verified number is added all the same
        latestDialog().dismiss();
        AppPrefs.setProfileInfo(context, "");
        main.getBtnSwitch().performClick();
        Dialog third = latestDialog();
        pickSingapore(third);
        enter(third, "81110203");
        waitFor(() -> !third.isShowing());
        enterOtp("81110203");
        // Back to two rows: the one kept number plus the one just verified.
        assertEquals(2, new FavouriteStore(context).getCount());
    }

    @Test
    public void afterDeletingTheLastPageTheHintActsOnTheFirstPage() throws Exception {
        signUp("91110401");
        new FavouriteStore(context).saveUser("65", "81110402", "0", "nodate");
        MainActivity main = open();
        // Moves to the last page so that the delete removes it and not the default.
        main.findViewById(R.id.rightArrow).performClick();
        main.findViewById(R.id.deleteLlayout).performClick();
        latestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(shows("Mobile number is successfully deleted."));
        latestDialog().dismiss();
        // With only index 0 left, the tap must set 91110401, not the deleted number.
        main.findViewById(R.id.lblSelectAsDefault).performClick();
        assertEquals("65 91110401 nodate", AppPrefs.getMobileNo(context));

        // With no default stored, the same tap must report that no number is added instead of
        // setting one.
        AppPrefs.setMobileNo(context, "");
        main.findViewById(R.id.lblSelectAsDefault).performClick();
        assertTrue(shows("No Phone Number is added"));
    }

    @Test
    public void hidesAddAtTheCapAndRefusesASwitchDuringABooking() throws Exception {
        signUp("91110301");
        FavouriteStore store = new FavouriteStore(context);
        store.saveUser("65", "81110302", "0", "nodate");
        // Two numbers still leave the add button visible.
        assertEquals(View.VISIBLE, open().getBtnSwitch().getVisibility());
        store.saveUser("65", "81110303", "0", "nodate");
        MainActivity main = open();
        // A third number hides it, so three is where adding stops.
        assertEquals(View.GONE, main.getBtnSwitch().getVisibility());

        // Books a ride for the current default 91110301 straight through the test server. A later
        // switch away from that number is expected to be refused.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "/booking/submit").openConnection();
        post.setDoOutput(true);
        // With doOutput set, HttpURLConnection sends a POST. The body is form-encoded.
        post.getOutputStream().write("countrycode=65&mobile=91110301&taxitypeId=1&startingLat=1.3&startingLong=103.8".getBytes());
        // getResponseCode sends the request and waits for the reply, so the booking exists before
        // the tap below.
        assertEquals(200, post.getResponseCode());
        main.findViewById(R.id.rightArrow).performClick();
        main.findViewById(R.id.lblSelectAsDefault).performClick();
        // The double space before "new" belongs to the expected message text.
        waitFor(() -> shows("Current Default Mobile number is in the process of booking and not allowed to change  new number"));
        // The refused switch leaves the stored default as it was.
        assertEquals("65 91110301 nodate", AppPrefs.getMobileNo(context));
    }
}
