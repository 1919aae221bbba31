/*
 * Tests the live status screen of MainActivity against the stub server, starting from a booking
 * handed straight to a StatusFragment. book signs up a user, sets the device id, starts the
 * activity, switches in the status fragment and waits for its first row. It also sets the main
 * field that shown, row and rowTexts read, so every test calls book before any of them. From that
 * row the tests follow the booking into detail, tracking and route maps, cancel it and answer the
 * reason survey, deliver confirm pushes by broadcast or directly, and check how banner taps are
 * counted and which pages they open.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import sg.com.fendador.taxibooking.dialog.AdvertBannerDialog;
import sg.com.fendador.taxibooking.fragments.BookingDetailFragment;
import sg.com.fendador.taxibooking.fragments.RouteFragment;
import sg.com.fendador.taxibooking.fragments.StatusFragment;
import sg.com.fendador.taxibooking.fragments.TrackTaxiFragment;
import sg.com.fendador.taxibooking.fragments.WebsiteFragment;
import sg.com.fendador.taxibooking.parser.BookingInfo;
import sg.com.fendador.taxibooking.parser.PushData;

@RunWith(RobolectricTestRunner.class)
public class StatusTest extends AppTestBase {

    /**
     * Set by book and read by every helper below, so it is null until book has run.
     */
    private MainActivity main;

    /** Hands a booking from Raffles Place to ION Orchard to a new status screen, as the booking form does. */
    private StatusFragment book(String mobile) throws Exception {
        // Each test passes its own mobile number, which also feeds the device id and the booking
        // reference, so each test's booking carries distinct values.
        signedUp("65", mobile, "ALICE TAN");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + mobile);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        // The positional arguments carry the pickup and drop-off addresses, postcodes and
        // coordinates, the first entry of MainActivity.taxiTypes, and the reference "R" plus the
        // mobile number, which the cancel test later expects the server to have received.
        BookingInfo info = new BookingInfo("2030-01-01T10:00:00+0800", "", MainActivity.taxiTypes.get(0), 1, "1",
                "", "048616", "", "", "5 Raffles Place", "1.2840", "103.8514", "", "238801", "", "", "2 Orchard Turn",
                "1.3040", "103.8318", "Lobby", "", "ANDROID", "", false, "", "1", "R" + mobile,
                "", "", "", "", "", "", "", "", "", "", "", "", 0);
        // setArguments has to be called before the fragment is added, which is why the bundle is
        // filled before switchFragment.
        Bundle args = new Bundle();
        args.putSerializable("bookingInfo", info);
        args.putInt("FARE_TYPE", 1);
        args.putString("FARE_PRODUCT_ID", "");
        StatusFragment status = new StatusFragment();
        status.setArguments(args);
        main.switchFragment("Status", status, false, true);
        // book returns only once the first row shows the searching message, so every test starts
        // from a row that is already on screen.
        waitFor(() -> rowTexts().contains("Finding you a taxi now"));
        return status;
    }

    /**
     * Returns the fragment in the main container; tests check its type to tell which screen is
     * showing.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    private View row() {
        ListView list = main.findViewById(R.id.listStatus);
        // Returns null when the list is not in the layout yet or has no rows, and rowTexts turns
        // that into an empty list, so a wait can poll before the list exists.
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private List<String> rowTexts() {
        View row = row();
        return row == null ? List.of() : texts(row);
    }

    /**
     * Expects a SupportMapFragment under R.id.map inside the given fragment; the tests then read
     * the markers and polylines fields of the returned map directly.
     */
    private static GoogleMap map(Fragment f) {
        return ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Each coordinate must match within 1e-6 degrees: 1.28400004 passes for 1.2840, but 1.28401 is
     * 1e-5 away and fails.
     */
    private static void assertAt(LatLng p, double lat, double lng) {
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lng, p.longitude, 1e-6);
    }

    @Test
    public void aBookingIsAssignedAndShowsItsDetailTrackAndRoute() throws Exception {
        book("91110101");
        // Waits until the row shows "MIN", then requires at least one label starting with "SH".
        // The list is printed as the assertion message so a failure shows what the row held.
        later(() -> rowTexts().contains("MIN"));
        assertTrue(rowTexts().toString(), rowTexts().stream().anyMatch(t -> t.startsWith("SH")));

        // The detail screen must show both addresses from the booking and the same "SH" label as
        // the row.
        row().findViewById(R.id.detailLayout).performClick();
        waitFor(() -> shown() instanceof BookingDetailFragment);
        View detail = shown().getView();
        waitFor(() -> texts(detail).contains("5 Raffles Place"));
        assertTrue(texts(detail).contains("2 Orchard Turn"));
        assertTrue(texts(detail).stream().anyMatch(t -> t.startsWith("SH")));

        detail.findViewById(R.id.imgTrackTaxi).performClick();
        waitFor(() -> shown() instanceof TrackTaxiFragment);
        assertTrue(onScreen(shown().getView().findViewById(R.id.imgCallDriver)));
        assertTrue(onScreen(shown().getView().findViewById(R.id.imgSMSDriver)));
        GoogleMap track = map(shown());
        // Exactly two markers: index 0 is titled as the pickup point and sits at the booking's
        // pickup coordinates, and index 1 has its info window open.
        later(() -> track.markers.size() == 2);
        assertEquals("Pick up Point", track.markers.get(0).getTitle());
        assertAt(track.markers.get(0).options.position, 1.2840, 103.8514);
        assertTrue(track.markers.get(1).infoWindowShown);

        // Back from tracking returns to the detail screen, not to the status list.
        main.onBackPressed();
        waitFor(() -> shown() instanceof BookingDetailFragment);
        shown().getView().findViewById(R.id.imgSuggestedRoute).performClick();
        waitFor(() -> shown() instanceof RouteFragment);
        GoogleMap route = map(shown());
        // Once the single polyline exists, markers 0 and 1 must sit at the pickup and drop-off,
        // and the line's last point must be the drop-off.
        waitFor(() -> route.polylines.size() == 1);
        assertAt(route.markers.get(0).options.position, 1.2840, 103.8514);
        assertAt(route.markers.get(1).options.position, 1.3040, 103.8318);
        List<LatLng> line = route.polylines.get(0).points;
        assertAt(line.get(line.size() - 1), 1.3040, 103.8318);
    }

    /**
     * keySet().toString() starts with "[", so checking for "[TB" means the first key of bookings
     * starts with "TB"; for example, a key TB123 prints as "[TB123]". That key is returned as the
     * reference the push tests send back.
     */
    private String serverRef(StatusFragment status) {
        later(() -> status.bookings.keySet().toString().startsWith("[TB"));
        return (String) status.bookings.keySet().iterator().next();
    }

    /**
     * Clicks the view with the given id inside the dialog, then calls waitFor with a condition
     * that is already true.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        waitFor(() -> true);
    }

    @Test
    public void aBookingIsCancelledWithAReason() throws Exception {
        book("91110102");
        // cancelled before the first poll: the row still carries the app's own reference
        waitFor(() -> server.lastBooking() != null && "R91110102".equals(server.lastBooking().get("refId")));
        assertTrue(onScreen(row().findViewById(R.id.imgSearchImg)));
        // The search-state cancel control holds exactly one text, "Cancel".
        assertEquals(List.of("Cancel"), texts(row().findViewById(R.id.cancelLayoutFromSearchOne)));
        assertTrue(onScreen(row().findViewById(R.id.cancelLayoutFromSearchOne)));
        row().findViewById(R.id.cancelLayoutFromSearchOne).performClick();
        Dialog confirm = latestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Are you sure you want to cancel on this booking"));
        tap(confirm, R.id.btnOK);
        waitFor(() -> rowTexts().contains("Booking cancelled"));

        row().findViewById(R.id.whyLayout).performClick();
        Dialog reasons = latestDialog();
        // Submitting with no reason chosen brings up a prompt instead of sending.
        tap(reasons, R.id.lblSubmit);
        Dialog none = latestDialog();
        assertTrue(texts(none.getWindow().getDecorView()).contains("Please select one of the reasons or share your reason."));
        tap(none, R.id.btnOk);

        ListView list = reasons.findViewById(R.id.listCancel);
        // Three reasons are listed, and the second one's layout is tapped to select it.
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(1).findViewById(R.id.reasonLayout).performClick();
        tap(reasons, R.id.lblSubmit);
        // latestDialog() != reasons ensures the thank-you text is read from a new dialog and not
        // from the reasons dialog, which may still be open.
        waitFor(() -> latestDialog() != reasons && texts(latestDialog().getWindow().getDecorView()).contains("Thank you for telling us why."));
        tap(latestDialog(), R.id.btnOk);
        // Dismissing the thank-you dialog must also leave the reasons dialog closed.
        assertTrue(!reasons.isShowing());

        assertTrue(texts(shown().getView()).contains("Booking cancelled"));
        // Opening the reason again now shows the survey-completed message instead of the list of
        // reasons.
        row().findViewById(R.id.whyLayout).performClick();
        waitFor(() -> texts(latestDialog().getWindow().getDecorView()).contains("You have completed the survey. Thank you for your time."));
    }

    @Test
    public void aConfirmPushReachesTheLiveStatusScreen() throws Exception {
        String ref = serverRef(book("91110103"));
        // Gives every data source an empty MediaInfo, so any MediaPlayer used while the push is
        // handled has media info in Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The push carries the server reference from serverRef, so it names the booking on the
        // status screen.
        PushData push = new PushData("1", "Your taxi is on the way.", "", "", "", ref, "", "");
        // Delivered as a broadcast to NotificationBroadcastReceiver with the PushData under the
        // "NOTI" extra.
        context.sendBroadcast(new Intent(context, NotificationBroadcastReceiver.class).setAction(Intent.ACTION_VIEW).putExtra("NOTI", push));
        waitFor(() -> latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("Your taxi is on the way."));
        // OK on the push dialog must open that booking's detail screen.
        tap(latestDialog(), R.id.btnOk);
        waitFor(() -> shown() instanceof BookingDetailFragment);
        assertTrue(texts(shown().getView()).contains("5 Raffles Place"));
    }

    @Test
    public void aStatusPageOpenedFromAConfirmPushStaysAfterItsDetailIsLeft() throws Exception {
        String ref = serverRef(book("91110106"));
        // Here handlePush is called on the activity directly, without going through the receiver.
        main.handlePush(new PushData("1", "Your taxi is on the way.", "", "", "", ref, "", ""));
        later(() -> shown() instanceof BookingDetailFragment);
        main.onBackPressed();
        waitFor(() -> shown() instanceof StatusFragment);
        StatusFragment status = (StatusFragment) shown();
        // bookings is compared by identity: a new map object shows the screen has refreshed since
        // coming back, and the status list must still be showing after that refresh.
        Object before = status.bookings;
        later(() -> status.bookings != before);
        waitFor(() -> true);
        assertTrue(shown() instanceof StatusFragment);
    }

    @Test
    public void aTappedBannerOpensAndIsCountedForTheBannerShown() throws Exception {
        book("91110104");
        View banner = main.findViewById(R.id.imgBanner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertTrue(latestDialog() instanceof AdvertBannerDialog);
        // Exactly one count is recorded under ("detail", "status1") and none under status2, so the
        // tap counts only for the banner that was on screen.
        waitFor(() -> server.bannerCount("detail", "status1") == 1);
        assertEquals(0, server.bannerCount("detail", "status2"));
    }

    @Test
    public void theDetailScreensBannerOpensItsPage() throws Exception {
        book("91110105");
        later(() -> rowTexts().contains("MIN"));
        row().findViewById(R.id.detailLayout).performClick();
        waitFor(() -> shown() instanceof BookingDetailFragment);
        View banner = shown().getView().findViewById(R.id.imgBanner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        waitFor(() -> shown() instanceof WebsiteFragment);
        String url = shadowOf((WebView) shown().getView().findViewById(R.id.webView1)).getLastLoadedUrl();
        // Pattern.quote keeps the dots and colon of the base URL literal, so the page must be
        // status1.html or status2.html under /promo on the stub server.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.baseUrl()) + "/promo/status[12]\\.html"));
    }
}
