/*
 * Drives MainActivity's card screens under Robolectric against the stub server held by the base
 * class. The tests register a card through the web fragment, view and delete it, and pay a driver
 * with it. Every test first calls registerCard, which signs up and opens the activity on the
 * register tab. It then posts the card form straight to the URL the WebView loaded and hands the
 * redirect back to the WebView's client as if the page had navigated there. The helpers all read
 * the page through main, so they only work after registerCard has built the activity. The pay test
 * relies on payments being declined until it switches them on, and the @After method switches them
 * off again.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.fendador.taxibooking.dialog.CvvDialog;
import sg.com.fendador.taxibooking.dialog.PaymentDialog;
import sg.com.fendador.taxibooking.dialog.WhereDriverDialog;
import sg.com.fendador.taxibooking.fragments.BookingFragment;
import sg.com.fendador.taxibooking.fragments.CreditCardFragment;
import sg.com.fendador.taxibooking.fragments.RegisterCardFragment;
import sg.com.fendador.taxibooking.fragments.CreditCardWebFragment;
import sg.com.fendador.taxibooking.fragments.EReceiptFragment;
import sg.com.fendador.taxibooking.fragments.PaymentFragment;
import sg.com.fendador.taxibooking.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class CardTest extends AppTestBase {

    /**
     * Set by registerCard; null until then, so shown, tap and menu throw if called earlier.
     */
    private MainActivity main;

    /**
     * Runs after every test, so a test that enabled payments does not leave the next one starting
     * with approvals.
     */
    @After
    public void declineAgain() {
        server.setPaymentsSucceed(false);
    }

    /**
     * The current page is whatever fragment sits in the main container; it can be null before the
     * first transaction.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    /**
     * Throws NullPointerException when no view under parent has the id; returns the view so the
     * caller can inspect it after the click.
     */
    private View tap(View parent, int id) {
        View v = parent.findViewById(id);
        v.performClick();
        // A condition that is met at once, called after every click so whatever the helper does
        // between checks runs before the next step reads the screen.
        waitFor(() -> true);
        return v;
    }

    /**
     * Opens the side menu, then scans the shown fragment's menu list for an item equal to label;
     * if nothing matches, no item is clicked and the test's next assertion fails.
     */
    private void menu(String label) {
        tap(main.getWindow().getDecorView(), R.id.btnMenu);
        ListView list = shown().getView().findViewById(R.id.listMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(label)) {
                // Position and row id are both passed as i.
                list.performItemClick(null, i, i);
            }
        }
        waitFor(() -> true);
    }

    /** Waits for a showing dialog of the type with the text (if any) and returns it. */
    private Dialog dialogWith(Class<?> type, String text) {
        // latestDialog is re-read on each check, so a dialog replaced while waiting is judged
        // afresh; Dialog.class matches any dialog and a null text skips the text check.
        waitFor(() -> type.isInstance(latestDialog()) && latestDialog().isShowing()
                && (text == null || texts(latestDialog().getWindow().getDecorView()).contains(text)));
        return latestDialog();
    }

    private void message(String text) {
        // Presses btnOk on the dialog showing the text; the delete confirmation uses btnOK
        // instead, so it is tapped directly rather than through this helper.
        tap(dialogWith(Dialog.class, text).getWindow().getDecorView(), R.id.btnOk);
    }

    /** Takes the offer after sign-up and registers a VISA card through the stub's page and result URL. */
    private void registerCard(String mobile) throws Exception {
        signedUp("65", mobile, "CARD TESTER");
        // The CURRENT_TAB extra makes the activity start on the register-card page, which the next
        // wait confirms.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("CURRENT_TAB", "Register Card")).setup().get();
        waitFor(() -> shown() instanceof RegisterCardFragment);
        tap(shown().getView(), R.id.lblRegister);
        // The web fragment's view must exist before its WebView can be looked up.
        waitFor(() -> shown() instanceof CreditCardWebFragment && shown().getView() != null);
        WebView web = shown().getView().findViewById(R.id.webview);
        // Robolectric's WebView renders no page, so the test posts the card form itself to the URL
        // the app loaded.
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed so the 302 and its Location header can be read.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // Month 7 and year 2030 are what the card page later shows as 07/2030.
        post.getOutputStream().write("cardholderName=Card+Tester&cardNumber=4111111111111234&expiryDateMonth=7&expiryDateYear=2030".getBytes());
        assertEquals(302, post.getResponseCode());
        String result = post.getHeaderField("Location");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The result URL goes to shouldOverrideUrlLoading and then onPageFinished, the order a
        // real navigation would use, so the fragment sees it whichever callback it checks.
        client.shouldOverrideUrlLoading(web, result);
        client.onPageFinished(web, result);
        message("Credit card successfully registered. \nPlease note, you will be asked for your credit card CCV number on your first app payment.");
        assertTrue(shown() instanceof BookingFragment);
    }

    @Test
    public void registersCardSeesItOnMyCreditCardAndDeletesIt() throws Exception {
        // Each test uses its own mobile number so accounts on the stub do not collide.
        registerCard("91140001");
        menu("My Credit Card");
        assertTrue(shown() instanceof CreditCardFragment);
        View card = shown().getView();
        // The masked number keeps only the last three digits, and the expiry shows a two-digit
        // month.
        assertTrue(texts(card).containsAll(List.of("CARD TESTER", "XXXX-XXXX-XXXX-234", "07/2030")));
        // Compares the drawable's resource id, checking that the card image is the VISA one.
        assertEquals(R.drawable.btn_visa, shadowOf(card.findViewById(R.id.imgCard).getBackground()).getCreatedFromResId());

        tap(card, R.id.lblDelete);
        tap(dialogWith(Dialog.class, "Are you sure you want to delete card?").getWindow().getDecorView(), R.id.btnOK);
        message("Your card has been deleted.");
        // After deletion the empty-card layout replaces the card layout, and the stored card
        // preference is cleared.
        assertEquals(View.VISIBLE, card.findViewById(R.id.noCardLayout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.CardLayout).getVisibility());
        assertNull(AppPrefs.getDeleteCard(context));
    }

    @Test
    public void paysDriverDeclinedThenReceipt() throws Exception {
        registerCard("91140002");
        // A finished trip gives the account a driver; the history call below reads that driver's
        // id from the stub's JSON, taking entry 0 because it is the only trip.
        server.addFinishedTrip("65", "91140002", 1.3001, 103.8001, 1.3521, 103.8198);
        String driverId;
        try (InputStream in = new URL(server.baseUrl() + "/history?countrycode=65&mobile=91140002").openStream()) {
            driverId = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("bookinghistory").getJSONObject(0).getString("driverID");
        }
        menu("My Credit Card");
        tap(shown().getView(), R.id.payLayout);
        assertTrue(shown() instanceof PaymentFragment);
        View pay = shown().getView();
        EditText driver = pay.findViewById(R.id.txtDriverID);

        // The info icon opens the where-is-the-driver dialog, closed by its imgClose.
        tap(pay, R.id.imgInfo);
        tap(dialogWith(WhereDriverDialog.class, null).getWindow().getDecorView(), R.id.imgClose);

        // The driver id is checked before the amount; 99999 then serves as an id the stub rejects
        // later, after the CVV step.
        tap(pay, R.id.lblMakePayment);
        message("Please enter Drivers ID .");
        driver.setText("99999");
        tap(pay, R.id.lblMakePayment);
        message("Please enter amount to pay Driver.");
        EditText amount = pay.findViewById(R.id.txtAmount);
        // A lone dot is not rejected: on Done the final amount is formatted as $0.00.
        amount.setText(".");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("$0.00", ((TextView) pay.findViewById(R.id.lblFinalAmount)).getText().toString());
        amount.setText("12.50");

        tap(pay, R.id.lblMakePayment);
        View cvv = dialogWith(CvvDialog.class, null).getWindow().getDecorView();
        // CVV checks in order: empty is refused, two digits are refused, and three digits let the
        // payment go to the stub.
        tap(cvv, R.id.btnOk);
        message("Please fill CVV number");
        ((EditText) cvv.findViewById(R.id.txtCVV)).setText("12");
        tap(cvv, R.id.btnOk);
        message("CCV number must  be 3-4 digit");
        ((EditText) cvv.findViewById(R.id.txtCVV)).setText("123");
        tap(cvv, R.id.btnOk);
        tap(dialogWith(PaymentDialog.class, "The driver ID is not correct.").getWindow().getDecorView(), R.id.lblOk);
        // The wrong-driver message clears the driver field, so the real id is typed again below.
        assertEquals("", driver.getText().toString());

        driver.setText(driverId);
        tap(pay, R.id.lblMakePayment);
        cvv = dialogWith(CvvDialog.class, null).getWindow().getDecorView();
        ((EditText) cvv.findViewById(R.id.txtCVV)).setText("123");
        tap(cvv, R.id.btnOk);
        Dialog declined = dialogWith(PaymentDialog.class, "There was a problem \nprocessing your payment");
        assertTrue(texts(declined.getWindow().getDecorView()).containsAll(List.of("Payment DECLINED by the card issuer.", "Try another card")));
        // Closing the declined dialog leaves the pay page with its fields filled, so the retry
        // below reuses them.
        tap(declined.getWindow().getDecorView(), R.id.lblClose);

        server.setPaymentsSucceed(true);
        // No CVV dialog is answered on this retry; the test expects the success dialog directly.
        tap(pay, R.id.lblMakePayment);
        Dialog paid = dialogWith(PaymentDialog.class, "Payment Successful!");
        assertTrue(texts(paid.getWindow().getDecorView()).contains("View receipt"));
        tap(paid.getWindow().getDecorView(), R.id.lblViewReceipe);
        waitFor(() -> shown() instanceof EReceiptFragment);
        // Polled rather than asserted once; the receipt must show the driver id, the masked card
        // and the $12.50 paid.
        waitFor(() -> texts(shown().getView()).containsAll(List.of(driverId, "VISA **** **** **** 234", "$12.50")));
    }
}
