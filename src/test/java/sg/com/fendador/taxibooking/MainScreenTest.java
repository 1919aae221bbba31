/*
 * Robolectric tests of MainActivity's tabbed screens: menu navigation, back handling, the unread
 * badge, update prompts, the splash ad and feedback mail. main() signs up a distinct mobile number
 * per test and builds MainActivity on the Booking tab. pick() drives the header menu, and shown()
 * reads whichever fragment fills R.id.mainFragment. MainActivity.currentTab is static, so it is
 * set before each build and again after each test, alongside the server config and ad the tests
 * override.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import sg.com.fendador.taxibooking.dialog.AdSplashDialog;
import sg.com.fendador.taxibooking.fragments.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @After
    public void restoreConfig() {
        // Null for each key the tests override returns the server to its own config for the next
        // test.
        for (String key : new String[] {"android_version", "android_force_update", "reset_adv_badge"}) {
            server.setConfig(key, null);
        }
        server.setSplashAdv(null, null, null);
        MainActivity.currentTab = "Booking"; // as a new process starts
    }

    private MainActivity main(String mobile) throws Exception {
        signedUp("65", mobile, "ALICE TAN");
        // The static tab keeps its value across tests in the same process, so it is forced back to
        // Booking before the activity is built.
        MainActivity.currentTab = "Booking";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        return a;
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    private static String title(MainActivity a) {
        return ((TextView) a.findViewById(R.id.lblTitle)).getText().toString();
    }

    /** Opens the menu from the header and picks the label. */
    private static void pick(MainActivity a, String label) {
        a.findViewById(R.id.btnMenu).performClick();
        // The menu replaces the main fragment with NavigationFragment, so the list is looked up
        // only once that fragment is shown.
        waitFor(() -> shown(a) instanceof NavigationFragment);
        ListView list = (ListView) shown(a).getView().findViewById(R.id.listMenu);
        // Labels are matched with equals against the adapter items, so they must match the menu
        // text exactly. If no item matches, the loop ends and an AssertionError names the label.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Returns only after the menu has given way to the chosen screen, so callers see
                // the new fragment rather than the menu.
                waitFor(() -> !(shown(a) instanceof NavigationFragment));
                return;
            }
        }
        throw new AssertionError("no menu label " + label);
    }

    private static void assertExitPrompt() {
        Dialog d = latestDialog();
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).contains("Are you sure you want to exit from the application?"));
    }

    @Test
    public void everyMenuLabelOpensItsScreenInItsTab() throws Exception {
        MainActivity a = main("91120001");
        assertTrue(shown(a) instanceof BookingFragment);
        // Each row holds a menu label, the fragment class expected, and the header title expected.
        // Survey and Rate Your Driver land on HistoryFragment titled History, and Booking shows an
        // empty title.
        Object[][] screens = {{"Status", StatusFragment.class, "Status"}, {"History", HistoryFragment.class, "History"},
                {"Favourites", FavouritesFragment.class, "Favourites"}, {"Profile", ProfileFragment.class, "Profile"},
                {"Switch Mobile Number", SwitchNumberFragment.class, "Switch Mobile Number"},
                {"Register Credit Card", CreditCardWebFragment.class, "Register Credit Card"},
                {"News & Announcements", NewsFragment.class, "News & Announcements"},
                {"Survey", HistoryFragment.class, "History"}, {"Rate Your Driver", HistoryFragment.class, "History"},
                {"About", AboutFragment.class, "About"}, {"Booking", BookingFragment.class, ""}};
        for (Object[] s : screens) {
            pick(a, (String) s[0]);
            // Waiting for isResumed as well as the class keeps the title check from running before
            // the transaction is done.
            waitFor(() -> s[1].equals(shown(a).getClass()) && shown(a).isResumed());
            assertEquals(s[0].toString(), s[2], title(a));
        }
    }

    @Test
    public void backWalksTheTabsOwnStackThenAsksToExit() throws Exception {
        MainActivity a = main("91120002");
        // Book Now puts NewBookingFragment on the Booking tab's stack. Switching to Status and
        // back must restore that top screen, not the tab root.
        a.findViewById(R.id.bookNowLayout).performClick();
        waitFor(() -> shown(a) instanceof NewBookingFragment);
        pick(a, "Status");
        waitFor(() -> shown(a) instanceof StatusFragment);
        pick(a, "Booking");
        waitFor(() -> shown(a) instanceof NewBookingFragment);
        assertEquals("Book a Taxi", title(a));
        // The header back button pops to BookingFragment. A further back from that root must ask
        // to exit instead of leaving.
        a.findViewById(R.id.btnBack).performClick();
        waitFor(() -> shown(a) instanceof BookingFragment);
        a.onBackPressed();
        assertExitPrompt();

        // Survey and Rate Your Driver share History's stack: each is its root, so back asks to exit.
        pick(a, "Survey");
        pick(a, "Rate Your Driver");
        // The showing dialog is dismissed before back is pressed, so the exit prompt checked next
        // has to be a new one.
        latestDialog().dismiss();
        a.onBackPressed();
        assertExitPrompt();
        // OK on the exit prompt finishes the activity.
        latestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theBadgeShowsTheServersUnreadCountAndTheBellOpensNews() throws Exception {
        // Two pushes for this number give an unread count of 2, which the badge must show.
        server.addPush("65", "91120003");
        server.addPush("65", "91120003");
        // With the server's own config: the first launch only notes the time; the next one asks the server.
        main("91120003");
        MainActivity a = main("91120003");
        TextView badge = a.findViewById(R.id.lblPushNo);
        waitFor(() -> a.findViewById(R.id.notiNoLayout).getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertTrue(onScreen(badge));
        // The count bubble must be narrower than the bell image it sits on.
        assertTrue(a.findViewById(R.id.notiNoLayout).getWidth() < a.findViewById(R.id.imgNotification).getWidth());

        a.findViewById(R.id.imgNotification).performClick();
        waitFor(() -> shown(a) instanceof NewsFragment);
        assertEquals(View.GONE, a.findViewById(R.id.notiNoLayout).getVisibility());
    }

    /**
     * Fetches the raw body of the test server's push count endpoint for country code 65. Callers
     * only search it for a substring, so it is never parsed.
     */
    private static String serverCount(String mobile) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/push/count?countrycode=65&mobile=" + mobile).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void reopeningStatusAfterTwoBannerRoundsMarksPushesRead() throws Exception {
        // Three unread pushes are added; the final wait succeeds once the server no longer reports
        // a count of 3.
        for (int i = 0; i < 3; i++) {
            server.addPush("65", "91120007");
        }
        MainActivity a = main("91120007");
        pick(a, "Status");
        // Each round of the two Status banners counts one; from two, reopening Status sends the read.
        for (int i = 0; i < 5; i++) {
            // Each round waits 1.5 s of wall time, then idles the main looper by 5 s so the timers
            // posted there fire. Five rounds cover more than the two the read needs.
            long t = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > t);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        pick(a, "Booking");
        pick(a, "Status");
        // Wrapping the checked exception lets the network read run inside the waitFor lambda.
        waitFor(() -> {
            try {
                return !serverCount("91120007").contains("\"count\":3");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aNewerVersionPromptsToUpdate() throws Exception {
        // Version 2 is newer than the app, so a dialog offers Update and Later. btnCancel, the
        // Later choice, leaves the activity running.
        server.setConfig("android_version", "2");
        MainActivity a = main("91120004");
        assertTrue(texts(latestDialog().getWindow().getDecorView()).containsAll(java.util.List.of("A new version is available.", "Update", "Later")));
        latestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(a.isFinishing());

        // With force update on, only Update is offered. It opens the store page and finishes the
        // activity.
        server.setConfig("android_force_update", "true");
        MainActivity forced = main("91120004");
        assertEquals(java.util.List.of("A new version is available.", "Update"), texts(latestDialog().getWindow().getDecorView()));
        latestDialog().findViewById(R.id.btnOk).performClick();
        Intent[] market = new Intent[1];
        // Started intents are drained until a VIEW intent appears, since the store intent need not
        // be the first one started.
        waitFor(() -> (market[0] = shadowOf(forced).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(market[0].getAction()));
        assertEquals("market://details?id=sg.com.fendador.taxibooking", market[0].getDataString());
        assertTrue(forced.isFinishing());
    }

    @Test
    public void theSplashAdShowsOnTheFirstBookingOpenAfterLaunch() throws Exception {
        // The ad's id, image and link are served by the test server; the After hook clears them.
        server.setSplashAdv("7", server.baseUrl() + "/img/ad7.png", server.baseUrl() + "/promo/ad7");
        signedUp("65", "91120005", "ALICE TAN");
        // The ad belongs to a launch, so this test goes through SplashScreenActivity rather than
        // main().
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity a = follow(next[0]);
        Dialog ad = latestDialog();
        assertTrue(ad instanceof AdSplashDialog && ad.isShowing());
        ad.findViewById(R.id.imgClose).performClick();
        assertFalse(ad.isShowing());
        // Only the first Booking open after launch shows it.
        pick(a, "About");
        pick(a, "Booking");
        // The same dialog instance still being the latest shows that no second ad was created.
        assertSame(ad, latestDialog());
    }

    @Test
    public void shareFeedbackMailsTheLogAndLocationIsAskedFor() throws Exception {
        MainActivity a = main("91120006");
        // Fine location is requested as MainActivity starts, before any menu action.
        assertTrue(java.util.Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains("android.permission.ACCESS_FINE_LOCATION"));
        pick(a, "Share Feedback");
        Intent[] next = new Intent[1];
        // The location permission request may come first: the chooser is waited for past it.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(next[0].getAction()));
        Intent mail = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@booking.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(shown(a) instanceof BookingFragment);

        // A log file that cannot be written is shown as a failure, and no mail is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file is created at that path on external storage, so the log cannot be saved
        // there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Comfort").createNewFile());
        Dialog before = latestDialog();
        pick(a, "Share Feedback");
        // The comparison with the earlier dialog makes the wait hold out for a new one.
        waitFor(() -> latestDialog() != before && latestDialog().isShowing());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Fail to save photo"));
        // Drains every started intent and fails on any chooser among them.
        for (Intent started; (started = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CHOOSER.equals(started.getAction()));
        }
    }
}
