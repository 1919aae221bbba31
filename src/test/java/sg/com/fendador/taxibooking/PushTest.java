/*
 * Robolectric tests of push handling: registration at launch, a confirm push in the foreground and
 * in the background, news pushes, and pushes of unknown type. push() replays delivery in the order
 * the receiver chain needs: an ordered RECEIVE broadcast, then the service the receiver started,
 * whose onHandleIntent is called directly. notifications() and tap() read the shadow
 * NotificationManager, and tap() follows a notification's saved intent through PushActivity.
 * openStatus() keeps the ActivityController in a field, so a test can pause, stop and later resume
 * the same MainActivity.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sg.com.fendador.taxibooking.fragments.NewsFragment;
import sg.com.fendador.taxibooking.fragments.StatusFragment;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    private MainActivity openStatus() throws Exception {
        signedUp("65", "91110015", "PUSH TESTER");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        a.findViewById(R.id.btnMenu).performClick();
        waitFor(() -> a.findViewById(R.id.listMenu) != null);
        ListView menu = a.findViewById(R.id.listMenu);
        // Menu position 1 is the entry that opens StatusFragment, as the next wait confirms.
        menu.performItemClick(null, 1, 1);
        waitFor(() -> shown(a) instanceof StatusFragment);
        return a;
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    /** Delivers a push as GCM does: to GcmBroadcastReceiver, then the service it started, then the broadcast it sent. */
    private void push(String... extras) {
        // The category is the app's package name so the broadcast matches the receiver. Extras
        // must come in key, value pairs.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            gcm.putExtra(extras[i], extras[i + 1]);
        }
        context.sendOrderedBroadcast(gcm, null);
        waitFor(() -> true);
        // The receiver only starts the service. The test builds that service from the same intent
        // and runs onHandleIntent itself, so the work is done before any assertion.
        Intent started = shadowOf((Application) context).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        waitFor(() -> true);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Taps the latest notification: PushActivity opens and hands over to MainActivity. */
    private Intent tap() throws Exception {
        Intent saved = shadowOf(notifications().get(notifications().size() - 1).contentIntent).getSavedIntent();
        PushActivity push = follow(saved);
        return shadowOf(push).getNextStartedActivity();
    }

    @Test
    public void launchRegistersForPushesThroughGcm() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Waits until the stored device id is no longer NOPUSH, then checks the token that
        // registration stored.
        waitFor(() -> !AppPrefs.getDeviceId(context).equals("NOPUSH"));
        assertEquals("token-YOUR_GCM_SENDER_ID", AppPrefs.getDeviceId(context));
    }

    @Test
    public void aConfirmPushReachesTheOpenStatusScreenWithItsTone() throws Exception {
        openStatus();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The info provider lets the shadow player accept any data source, and the create listener
        // records each player so the chosen tone can be read.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        push("type", "1", "alert", "Your taxi is confirmed.", "sound", "default", "content-available", "1", "refId", "4711");
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Your taxi is confirmed."));
        assertEquals(DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.confirm)),
                players.get(0).getDataSource());
        // A push that reaches the open Status screen shows a dialog and plays its tone in the app,
        // posting no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aConfirmPushInTheBackgroundNotifiesAndItsTapOpensStatus() throws Exception {
        MainActivity a = openStatus();
        // Pausing and stopping the activity puts the app in the background, so the same push now
        // becomes a notification.
        main.pause().stop();
        push("type", "1", "alert", "Your taxi is confirmed.", "sound", "default", "content-available", "1", "refId", "4711");
        Notification n = notifications().get(0);
        assertEquals("Your taxi is confirmed.", n.extras.getString(Notification.EXTRA_TEXT));
        // The tone is read from the notification's channel, not from the notification itself.
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.confirm),
                context.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()).getSound());
        Intent next = tap();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The started intent reaches the existing activity through newIntent. The activity is then
        // resumed, after which it must show Status with the push's refId 4711.
        main.newIntent(next).restart().start().resume();
        waitFor(() -> true);
        assertTrue(shown(a) instanceof StatusFragment);
        assertEquals("4711", ((PushData) shown(a).getArguments().getSerializable("push")).getRefId());
    }

    @Test
    public void aNewsPushOpensTheAnnouncements() throws Exception {
        signedUp("65", "91110016", "NEWS READER");
        // Two news pushes arrive, but only one notification is read back, and it must carry the
        // newer alert.
        push("type", "5", "alert", "Old news.", "sound", "default", "content-available", "1", "id", "1");
        push("type", "5", "alert", "Fresh news.", "sound", "default", "content-available", "1", "id", "2");
        // the one news notification left opens the newer push
        Intent saved = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("Fresh news.", ((PushData) saved.getSerializableExtra("Push")).getAlert());
        MainActivity a = follow(tap());
        waitFor(() -> shown(a) instanceof NewsFragment && texts(a.findViewById(R.id.listNews)).contains("Book a taxi in three taps."));
        assertTrue(texts(a.findViewById(R.id.listNews)).contains("Register a card and pay in the taxi with the driver ID."));
        // each announcement has an image: its title, date and link still show
        assertTrue(texts(a.findViewById(R.id.listNews)).containsAll(List.of("WELCOME ABOARD", "CARD PAYMENTS", "Open link")));
        // Opening the news screen leaves no stored push info.
        assertEquals(null, AppPrefs.getPushInfo(context));
    }

    @Test
    public void aPushOfAnUnknownTypeIsDropped() throws Exception {
        MainActivity a = openStatus();
        // Type 9 and a missing type are both dropped: no notification, no dialog with the alert,
        // and Status stays shown.
        push("type", "9", "alert", "Something else.");
        push("alert", "No type at all.");
        assertTrue(notifications().isEmpty());
        assertFalse(latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("Something else."));
        assertTrue(shown(a) instanceof StatusFragment);
    }
}
