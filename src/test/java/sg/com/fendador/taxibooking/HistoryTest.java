/*
 * Tests the History page under Robolectric against the stub server. It covers trip rows, the
 * e-receipt and its email, rating and the survey from rows and from push data, banner counting and
 * the first-open hints. openHistory signs up and adds two finished trips to the stub, optionally
 * paying the first through the stub's card endpoints directly. It then builds the activity, opens
 * History and waits until the list holds both rows. first and second keep the refIds returned for
 * the trips, so tests can check which booking was rated or targeted by a push. Since the list is
 * newest first, row 0 is the second trip and row 1 the first.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.fendador.taxibooking.fragments.EReceiptFragment;
import sg.com.fendador.taxibooking.fragments.HistoryFragment;
import sg.com.fendador.taxibooking.fragments.RatingFragment;
import sg.com.fendador.taxibooking.fragments.SurveyFragment;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {

    private MainActivity main;
    /**
     * refIds returned by addFinishedTrip, set by openHistory for each test.
     */
    private String first, second;

    /** A signed-up user with two finished trips (the first paid by card when asked) opens the History tab. */
    private void openHistory(String mobile, boolean payFirst) throws Exception {
        signedUp("65", mobile, "ALICE TAN");
        first = server.addFinishedTrip("65", mobile, 1.2840, 103.8514, 1.3040, 103.8318);
        if (payFirst) {
            // Paid before the second trip is added, so only the first trip carries a payment.
            payByCard(mobile, first);
        }
        second = server.addFinishedTrip("65", mobile, 1.3554, 103.9864, 1.2834, 103.8607);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        // No push data, so the page opens plainly.
        main.openTab("History", null);
        // Waits until the adapter exists and holds exactly both trips.
        waitFor(() -> shown() instanceof HistoryFragment && list().getAdapter() != null && list().getAdapter().getCount() == 2);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    private ListView list() {
        return (ListView) shown().getView().findViewById(R.id.listHistory);
    }

    /** Row i of the history list (newest first), bound and laid out. */
    private View row(int i) {
        // A null convertView builds a fresh row on each call; the wait after binding lets queued
        // work finish before its texts are read.
        View row = list().getAdapter().getView(i, null, list());
        waitFor(() -> true);
        return row;
    }

    private void tap(View view, int id) {
        view.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private String dialogText() {
        // The texts list in list form, for example "[Please rate by tapping the stars., OK]" as
        // asserted below.
        return texts(latestDialog().getWindow().getDecorView()).toString();
    }

    /** Dismisses the message dialog on screen with its OK button. */
    private void ok() {
        latestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> true);
    }

    /**
     * Posts a form to the stub with redirects off; location true returns the redirect's Location
     * header, otherwise the body decoded as UTF-8.
     */
    private static String call(String path, String form, boolean location) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        if (location) {
            return c.getHeaderField("Location");
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers a card and pays the trip refId with it, as the payment screens would. */
    private void payByCard(String mobile, String refId) throws Exception {
        String user = "countrycode=65&mobile=" + mobile;
        // Registration answers with a redirect whose Location carries preregistrationCode; the
        // regex keeps just its value, and if the parameter is absent replaceAll returns the whole
        // string unchanged.
        String location = call("/card/register", "countryCode=65&mobile=" + mobile + "&cardholderName=ALICE&cardNumber=4111111111111234&expiryDateMonth=12&expiryDateYear=2030", true);
        String card = location.replaceAll(".*preregistrationCode=([^&]+).*", "$1");
        JSONArray trips = new JSONObject(call("/history", user, false)).getJSONArray("bookinghistory");
        // Stays empty if no history entry has the refId, and the pay call is then sent with an
        // empty driver.
        String driver = "";
        for (int i = 0; i < trips.length(); i++) {
            if (trips.getJSONObject(i).getString("refId").equals(refId)) {
                driver = trips.getJSONObject(i).getString("driverID");
            }
        }
        // Approvals are on only for this call; finally switches them off even when the assertion
        // fails, so the app-side steps still see declines.
        server.setPaymentsSucceed(true);
        try {
            assertTrue(call("/card/pay", user + "&cardRef=" + card + "&driverID=" + driver + "&cvv=123&amount=25.00", false).contains("approved"));
        } finally {
            server.setPaymentsSucceed(false);
        }
    }

    @Test
    public void historyShowsBothTripsAndEmailsTheReceipt() throws Exception {
        openHistory("91117001", true);
        assertEquals("[History is only available for last 20 bookings completed in the past 30 days]",
                texts(shown().getView().findViewById(R.id.lblHeader)).toString());
        String newest = texts(row(0)).toString(), paid = texts(row(1)).toString();
        // The unpaid newest row offers Rate but no Receipt; the paid row shows the $25.00 paid and
        // a Receipt link.
        assertTrue(newest, newest.contains("Driver ID") && newest.contains("Rate") && !newest.contains("Receipt"));
        assertTrue(paid, paid.contains("$25.00") && paid.contains("Receipt"));

        // Row 1 is the paid first trip; the wait covers the receipt layout becoming visible after
        // the page appears.
        tap(row(1), R.id.receiptLayout);
        waitFor(() -> shown() instanceof EReceiptFragment
                && shown().getView().findViewById(R.id.ereceiptLayout).getVisibility() == View.VISIBLE);
        String receipt = texts(shown().getView()).toString();
        // The receipt shows the masked card and the 12/2030 expiry given at registration.
        assertTrue(receipt, receipt.contains("VISA **** **** **** 234") && receipt.contains("12/2030") && receipt.contains("$27.50"));

        tap(shown().getView(), R.id.lblSendEmail1);
        // With no email stored, the app asks for one; this prompt is dismissed rather than
        // answered with OK.
        assertTrue(dialogText(), dialogText().contains("Please register your email in profile"));
        latestDialog().dismiss();
        AppPrefs.setEmail(context, "alice@mail");
        tap(shown().getView(), R.id.lblSendEmail1);
        // The stub's reply decides the outcome: the first stored address gets the failure message
        // and the second the success message.
        waitFor(() -> dialogText().contains("eReceipt is failed to sent to  your email.Please try again."));
        ok();
        AppPrefs.setEmail(context, "alice@mail.example");
        tap(shown().getView(), R.id.lblSendEmail1);
        waitFor(() -> dialogText().contains("eReceipt is successfully sent to  your email."));
    }

    @Test
    public void ratingAndSurveyFromTheRows() throws Exception {
        openHistory("91117002", false);
        // Row 0 is the second trip, so that is the booking rated here.
        tap(row(0), R.id.rateLayout);
        waitFor(() -> shown() instanceof RatingFragment);
        // Submitting with no star chosen is refused.
        tap(shown().getView(), R.id.lblSubmit);
        assertEquals("[Please rate by tapping the stars., OK]", dialogText());
        ok();
        ((ViewGroup) shown().getView().findViewById(R.id.starLayout)).getChildAt(3).performClick();
        ((EditText) shown().getView().findViewById(R.id.txtComment)).setText("Smooth ride");
        tap(shown().getView(), R.id.lblSubmit);
        waitFor(() -> dialogText().contains("Thank you for rating"));
        ok();
        waitFor(() -> shown() instanceof HistoryFragment);
        // The rated booking's refId is stored, here the second trip's.
        assertEquals(second, AppPrefs.getRateRefId(context));
        tap(row(0), R.id.rateLayout);
        // Once rated, the row's rate link only shows a completion message.
        assertTrue(dialogText(), dialogText().contains("Driver rating for this booking is completed."));
        latestDialog().dismiss();

        tap(row(0), R.id.surveyLayout);
        waitFor(() -> shown() instanceof SurveyFragment);
        assertTrue(texts(shown().getView()).toString().contains("How was your ride with"));
        tap(shown().getView(), R.id.lblSubmit);
        // Submitting with no option chosen is refused.
        assertEquals("[Please select one feedback., OK]", dialogText());
        ok();
        ListView options = (ListView) shown().getView().findViewById(R.id.listSurvey);
        options.performItemClick(null, 4, 4); // the last option, below the question header
        tap(shown().getView(), R.id.lblSubmit);
        waitFor(() -> dialogText().contains("Thank you for your answer."));
        ok();
        waitFor(() -> shown() instanceof HistoryFragment);
        tap(row(0), R.id.surveyLayout);
        // Once answered, the row's survey link only shows a completion message.
        assertTrue(dialogText(), dialogText().contains("You have completed the survey."));
    }

    @Test
    public void pushesOpenRatingForItsBookingOrTheSurvey() throws Exception {
        openHistory("91117003", false);
        // The push carries the first trip's refId, so rating opens for that booking even though
        // row 0 is the second trip.
        main.openTab("History", new PushData("1", "Rate your driver", "", "", "1", first, "", ""));
        waitFor(() -> shown() instanceof RatingFragment);
        ((ViewGroup) shown().getView().findViewById(R.id.starLayout)).getChildAt(4).performClick();
        tap(shown().getView(), R.id.lblSubmit);
        waitFor(() -> dialogText().contains("Thank you for rating"));
        // Confirms the rating went to the pushed booking and not to the newest row.
        assertEquals(first, AppPrefs.getRateRefId(context));
        ok();

        // A different push with the second trip's refId opens the survey instead of rating.
        main.openTab("History", new PushData("4", "Tell us about your ride", "", "", "2", second, "1", ""));
        waitFor(() -> shown() instanceof SurveyFragment);
        assertTrue(texts(shown().getView()).toString().contains("How was your ride with"));
    }

    @Test
    public void aTappedBannerIsCountedForTheBannerShownAndALateReplyStartsNoSlideshow() throws Exception {
        // The config is set only while History opens and cleared right after, so the pages opened
        // later read it unset.
        server.setConfig("banner_adv_show_time", "600");
        openHistory("91117005", false);
        server.setConfig("banner_adv_show_time", null);
        View banner = shown().getView().findViewById(R.id.imgBanner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        // Only the banner shown, history1, has a log counted; history2 stays at 0.
        waitFor(() -> server.bannerCount("log", "history1") == 1);
        assertEquals(0, server.bannerCount("log", "history2"));

        // The banners are asked for on resume; the page is left before the reply comes.
        main.openTab("Rate Your Driver", null);
        // Runs the tab change at once, so the banner view read next belongs to the new page.
        main.getSupportFragmentManager().executePendingTransactions();
        View late = shown().getView().findViewById(R.id.imgBanner);
        main.openTab("About", null);
        main.getSupportFragmentManager().executePendingTransactions();
        // Waits up to 3000 ms, stopping early only if the old page's banner turns visible; either
        // way it must still be GONE.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> late.getVisibility() == View.VISIBLE || System.currentTimeMillis() > end);
        assertEquals(View.GONE, late.getVisibility());
    }

    @Test
    public void eachFirstOpenHintShowsOnItsOwnPageUntilTapped() throws Exception {
        openHistory("91117004", false);
        View history = shown().getView();
        // On the plain History page both hints stay hidden.
        assertEquals(View.GONE, history.findViewById(R.id.firstRateLayout).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.firstSurveyLayout).getVisibility());
        main.openTab("Rate Your Driver", null);
        // Rate Your Driver builds a new HistoryFragment, so the wait needs a view different from
        // the one kept above.
        waitFor(() -> shown() instanceof HistoryFragment && shown().getView() != history);
        View hint = shown().getView().findViewById(R.id.firstRateLayout);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.firstSurveyLayout).getVisibility());
        // Tapping the hint hides it and clears the rate first-open flag; the survey hint stays
        // hidden throughout.
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertFalse(AppPrefs.isRateFirstOpen(context));
    }
}
