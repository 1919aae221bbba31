/*
 * Drives the profile screen of MainActivity under Robolectric. Each test seeds the signed-up
 * account and the stored opt-in string, then opens the Profile tab through open(). It then clicks
 * views and checks the newest dialog's text and the values left in AppPrefs. Because open() builds
 * a new activity each time, the edit test can call it a second time to check that the edits were
 * stored and not only shown in the live views.
 */
package sg.com.fendador.taxibooking.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.fendador.taxibooking.AppTestBase;
import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    /**
     * Builds a fresh activity on every call, so nothing carries over from an earlier call except
     * what was written to storage. The final assertion fails the test at once if the tab switch
     * did not put ProfileFragment in the main fragment slot.
     */
    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        main.openTab("Profile", null);
        waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof ProfileFragment);
        return main;
    }

    /**
     * Looks only at the dialog latestDialog() returns, and that dialog must still be showing. A
     * message in an older dialog underneath is not found, which is why the tests dismiss each
     * dialog before the next check.
     */
    private static boolean shows(String message) {
        return latestDialog().isShowing() && texts(latestDialog().getWindow().getDecorView()).contains(message);
    }

    @Test
    public void addingANumberWithNoStoredDefaultClearsTheBlur() throws Exception {
        signedUp("65", "91110102", "ALICE TAN");
        // Seven flags joined by "@@@". Both tests seed the same string, so the edit test can check
        // that exactly one flag changed.
        AppPrefs.setProfileInfo(context, "true@@@true@@@true@@@false@@@false@@@false@@@true");
        // An empty stored number is the case the test name speaks of: no default number to fall
        // back on after the add.
        AppPrefs.setMobileNo(context, "");
        MainActivity main = open();
        View blur = main.getSupportFragmentManager().findFragmentById(R.id.mainFragment).getView().findViewById(R.id.bgblurLayout);
        main.findViewById(R.id.lblMobile1).performClick();
        // The blur layer is already up while the add dialog is open, so the later GONE check
        // proves that the flow took it down.
        assertEquals(View.VISIBLE, blur.getVisibility());
        Dialog add = latestDialog();
        pickSingapore(add);
        enter(add, "81110103");
        waitFor(() -> !add.isShowing());
        enterOtp("81110103");
        // After the OTP step with no stored default, the screen reports that no number was added,
        // and it must still clear the blur rather than leave the screen dimmed.
        assertTrue(shows("No Phone Number is added"));
        assertEquals(View.GONE, blur.getVisibility());
    }

    @Test
    public void editsTheProfileAndReadsItBackOnTheNextOpen() throws Exception {
        signedUp("65", "91110101", "ALICE TAN");
        AppPrefs.setProfileInfo(context, "true@@@true@@@true@@@false@@@false@@@false@@@true");
        MainActivity main = open();
        TextView salutation = main.findViewById(R.id.ddlTitle), name = main.findViewById(R.id.lblName),
                email = main.findViewById(R.id.lblEmail), mobile = main.findViewById(R.id.lblMobile1);
        // Values shown on first open, before any edit, taken from the signed-up account.
        assertEquals("Mr", salutation.getText().toString());
        assertEquals("ALICE TAN", name.getText().toString());
        assertEquals("91110101", mobile.getText().toString());

        salutation.performClick();
        Dialog list = latestDialog();
        ListView items = list.findViewById(R.id.listData);
        // Position 1 of the title list is expected to be Ms. The click sets the field directly,
        // with no save needed yet.
        items.performItemClick(null, 1, 1);
        assertEquals("Ms", salutation.getText().toString());

        // An empty name must be refused before the email is looked at. The dialog is dismissed so
        // the next shows() sees the email error.
        name.setText("");
        main.findViewById(R.id.lblSave).performClick();
        assertTrue(shows("Please enter your name."));
        latestDialog().dismiss();
        // Entered in lower case. The reopened screen is expected to show it upper-cased, as ALICE
        // LIM.
        name.setText("alice lim");
        // Has an @ but nothing after it, so save must refuse it.
        email.setText("alice@");
        main.findViewById(R.id.lblSave).performClick();
        assertTrue(shows("Email is invalid."));
        latestDialog().dismiss();
        email.setText("alice@mail.example");
        // Toggles one opt-in. In the stored string, the third flag should go from true to false
        // and the rest stay as seeded.
        main.findViewById(R.id.layoutSMS1).performClick();
        main.findViewById(R.id.lblSave).performClick();
        waitFor(() -> shows("Profile is successfully updated."));
        // The success dialog is confirmed before the screen is opened again.
        latestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> true);

        // A new activity, so the values below come from storage and not from the edited views.
        MainActivity next = open();
        assertEquals("Ms", ((TextView) next.findViewById(R.id.ddlTitle)).getText().toString());
        assertEquals("ALICE LIM", ((TextView) next.findViewById(R.id.lblName)).getText().toString());
        assertEquals("alice@mail.example", ((TextView) next.findViewById(R.id.lblEmail)).getText().toString());
        assertEquals("true@@@true@@@false@@@false@@@false@@@false@@@true", AppPrefs.getProfileInfo(context));
    }
}
