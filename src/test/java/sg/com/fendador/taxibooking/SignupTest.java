/*
 * Robolectric tests of sign-up and OTP verification: the full path from splash to MainActivity,
 * each validation message, banned and registered numbers, push registration and the resend limit.
 * after() runs an action and waits for a new showing dialog of a given type; message() and pick()
 * build on it to read messages and choose list rows. fill() completes every field validation
 * needs, and enterOtp() types one digit per box while checking that focus advances. next() polls
 * for the intent an activity starts, which follow() then opens.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.fendador.taxibooking.dialog.BannedDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppTestBase {

    private static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the action and returns the dialog of that type it leads to. */
    private static <T extends Dialog> T after(Class<T> type, Runnable action) {
        Dialog before = latestDialog();
        action.run();
        // Comparing with the dialog seen before the action keeps a dialog still showing from an
        // earlier step from satisfying the wait.
        waitFor(() -> latestDialog() != before && type.isInstance(latestDialog()) && latestDialog().isShowing());
        return type.cast(latestDialog());
    }

    /** Clicks the view and returns the message shown, closing it with OK. */
    private static String message(Activity a, int id) {
        MessageDialog d = after(MessageDialog.class, () -> a.findViewById(id).performClick());
        String text = ((TextView) d.findViewById(R.id.lblMessage)).getText().toString();
        d.findViewById(R.id.btnOk).performClick();
        return text;
    }

    private static void pick(Activity a, int field, String search, int position) {
        // Any Dialog type is accepted; the two pickers are told apart by which list id they hold.
        Dialog d = after(Dialog.class, () -> a.findViewById(field).performClick());
        if (search != null) {
            ((EditText) d.findViewById(R.id.txtSearch)).setText(search);
        }
        // Without a search, the plain list must hold 4 entries. With a search, the filtered list
        // must narrow to exactly 1; for example, "sing" leaves a single country code.
        ListView list = d.findViewById(search == null ? R.id.listData : R.id.list);
        assertEquals(search == null ? 4 : 1, list.getAdapter().getCount());
        list.performItemClick(null, position, position);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void fill(Activity a, String mobile) {
        // Position 2 of the salutation list is the one stored as Mrs in the full sign-up test.
        pick(a, R.id.ddlTitle, null, 2);
        pick(a, R.id.ddlCountryCode, "sing", 0);
        type(a, R.id.lblMobileNo, mobile);
        type(a, R.id.lblName, "carol ng");
        ((CheckBox) a.findViewById(R.id.chk1)).setChecked(true);
    }

    private static void enterOtp(Activity a, String otp) {
        int[] boxes = {R.id.lblText1, R.id.lblText2, R.id.lblText3, R.id.lblText4};
        for (int i = 0; i < 4; i++) {
            type(a, boxes[i], otp.substring(i, i + 1));
            // After each digit, focus must move to the next box. After the fourth, Math.min caps
            // the index at 3, so the last box stays focused.
            assertTrue(a.findViewById(boxes[Math.min(i + 1, 3)]).isFocused());
        }
    }

    private SignupActivity signup() {
        return Robolectric.buildActivity(SignupActivity.class).setup().get();
    }

    @Test
    public void aNewUserSignsUpAndVerifiesWithAWrongThenTheRightOtp() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity signup = follow(next(splash));
        // The leading 0 is dropped by the form, so the server's OTP and the stored mobile both use
        // 91230001.
        fill(signup, "091230001");
        ((CheckBox) signup.findViewById(R.id.chk2)).setChecked(true);
        signup.findViewById(R.id.lblSubmit).performClick();
        Intent toVerify = next(signup);
        assertEquals(VerificationActivity.class.getName(), toVerify.getComponent().getClassName());
        Activity verify = follow(toVerify);

        String otp = server.lastOtp("65", "91230001");
        // Chooses a code sure to differ from the real one: 1111 if the OTP is 0000, otherwise
        // 0000.
        String wrong = otp.equals("0000") ? "1111" : "0000";
        MessageDialog d = after(MessageDialog.class, () -> enterOtp(verify, wrong));
        assertEquals("The OTP is not correct.", ((TextView) d.findViewById(R.id.lblMessage)).getText().toString());
        // A wrong OTP clears the boxes, so lblText4 is empty and the next verify reports a missing
        // OTP.
        assertEquals("", ((TextView) verify.findViewById(R.id.lblText4)).getText().toString());
        d.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter OTP.", message(verify, R.id.lblVerify));

        enterOtp(verify, otp);
        Intent toMain = next(verify);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The mobile is stored as country code, number and the literal nodate; the name is stored
        // upper-cased from what was typed.
        assertEquals("65 91230001 nodate", AppPrefs.getMobileNo(context));
        assertEquals("CAROL NG", AppPrefs.getUserName(context));
        assertEquals("Mrs", AppPrefs.getTitle(context));
        assertEquals("true@@@true@@@true@@@false@@@false@@@false@@@true", AppPrefs.getProfileInfo(context));
        follow(toMain);
        // After verification, the main screen opens on the card registration tab.
        assertEquals("Register Card", MainActivity.currentTab);
    }

    @Test
    public void eachCheckShowsItsMessageAndTheLabelLinksOpenTheTerms() throws Exception {
        SignupActivity a = signup();
        assertEquals("Please enter country code.", message(a, R.id.lblSubmit));
        pick(a, R.id.ddlCountryCode, "sing", 0);
        assertEquals("Please enter your mobile number.", message(a, R.id.lblSubmit));
        type(a, R.id.lblMobileNo, "061234567");
        // A number starting with 0 is rejected and the field keeps it without the 0; for example,
        // 061234567 becomes 61234567.
        assertEquals("Phone no is not valid.", message(a, R.id.lblSubmit));
        assertEquals("61234567", ((TextView) a.findViewById(R.id.lblMobileNo)).getText().toString());
        type(a, R.id.lblMobileNo, "81234567");
        assertEquals("Please enter your salutation.", message(a, R.id.lblSubmit));
        pick(a, R.id.ddlTitle, null, 0);
        assertEquals("Please enter your name.", message(a, R.id.lblSubmit));
        type(a, R.id.lblName, "dan");
        assertEquals("Please agree to the terms and conditions in order to use this app.", message(a, R.id.lblSubmit));

        TextView terms = a.findViewById(R.id.txtTermCondition);
        Spanned text = (Spanned) terms.getText();
        // Each link text is located in the spanned label, and the ClickableSpan at its first
        // character is clicked. The link starting with T must open the terms activity; the other
        // must open the privacy policy activity.
        for (String link : new String[] {"Terms and Conditions", "Privacy Policy"}) {
            int at = text.toString().indexOf(link);
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(terms);
            Activity opened = follow(next(a));
            assertEquals(link.startsWith("T") ? TermAndConditionActivity.class : PrivacyPolicyActivity.class, opened.getClass());
        }
    }

    @Test
    public void aBannedNumberGetsTheBannedScreenAndARegisteredOneTheMainScreen() throws Exception {
        server.setBanned("65", "91230002", true);
        SignupActivity a = signup();
        fill(a, "91230002");
        // Only the BannedDialog is awaited; the step passes once it shows.
        after(BannedDialog.class, () -> a.findViewById(R.id.lblSubmit).performClick());

        server.addUser("65", "91230003", "CAROL NG");
        SignupActivity b = signup();
        fill(b, "91230003");
        // A number the server already knows skips verification, goes straight to MainActivity and
        // finishes the sign-up screen.
        b.findViewById(R.id.lblSubmit).performClick();
        assertEquals(MainActivity.class.getName(), next(b).getComponent().getClassName());
        assertTrue(b.isFinishing());
        assertEquals("65 91230003 nodate", AppPrefs.getMobileNo(context));
    }

    @Test
    public void signUpAndVerificationRegisterForPushesWhenNoTokenIsStored() throws Exception {
        signup();
        // Sign-up registers when no token is stored. The token is then reset to NOPUSH so that
        // VerificationActivity has to register again.
        waitFor(() -> AppPrefs.getDeviceId(context).equals("token-YOUR_GCM_SENDER_ID"));
        AppPrefs.setDeviceId(context, "NOPUSH");
        Intent intent = new Intent(context, VerificationActivity.class).putExtra("MOBILE", "91230005")
                .putExtra("COUNTRYCODE", "65").putExtra("USERNAME", "EVE").putExtra("TITLE", "Ms");
        Robolectric.buildActivity(VerificationActivity.class, intent).setup();
        waitFor(() -> AppPrefs.getDeviceId(context).equals("token-YOUR_GCM_SENDER_ID"));
    }

    @Test
    public void resendClearsTheBoxesUntilTheRateLimit() throws Exception {
        Intent intent = new Intent(context, VerificationActivity.class).putExtra("MOBILE", "91230004")
                .putExtra("COUNTRYCODE", "65").putExtra("USERNAME", "EVE").putExtra("TITLE", "Ms");
        // The splash launch is run first, up to the activity it starts, before verification opens.
        next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        Activity verify = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        // Three resends each clear the filled box; a fourth is refused with the over-limit
        // message.
        for (int i = 0; i < 3; i++) {
            type(verify, R.id.lblText1, "5");
            verify.findViewById(R.id.lblResendCode).performClick();
            waitFor(() -> ((TextView) verify.findViewById(R.id.lblText1)).getText().length() == 0);
        }
        assertEquals("OTP request is over limit.  Please try again after 5 minutes.", message(verify, R.id.lblResendCode));
    }
}
