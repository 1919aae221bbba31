/*
 * Robolectric tests of the splash launch. Each test builds SplashScreenActivity, waits for the
 * activity it starts, and checks where the user ends up: a signed-up user, a new user, and a user
 * with the server down. launch() keeps the splash activity in a field so a test can inspect its
 * views afterwards, and next() polls the shadow until a started intent appears. The After hook
 * brings the shared server back up, because two tests switch it down.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.fendador.taxibooking.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    private Activity splash;

    @After
    public void serverUp() {
        server.setDown(false);
    }

    private Intent launch() {
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return next(splash);
    }

    private static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent it returns, so the intent must be captured in the same call that
        // tests it for null.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aSignedUpUserLandsOnTheMainScreen() throws Exception {
        signedUp("65", "91110001", "ALICE TAN");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        follow(next);
    }

    @Test
    public void aNewUserGetsTheConfigAndTheSignUpScreen() throws Exception {
        Intent next = launch();
        // The night background is expected from 18:00 through 04:59 in GMT+8. For example, hour 22
        // or 4 expects splash_night, while hour 5 or 17 expects splash_day.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
        assertEquals(hour >= 18 || hour < 5 ? R.drawable.splash_night : R.drawable.splash_day,
                shadowOf(splash.findViewById(R.id.splashLayout1234).getBackground()).getCreatedFromResId());
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPrefs.getConfig(context).contains("taxitypes"));
        follow(next);
    }

    @Test
    public void withTheServerDownAStoredConfigLetsTheAppGoOn() throws Exception {
        signedUp("65", "91110002", "BEN LIM");
        // The config stored before the server goes down is kept, so the test can check that the
        // failed fetch leaves it unchanged.
        String config = AppPrefs.getConfig(context);
        server.setDown(true);
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(config, AppPrefs.getConfig(context));
        assertTrue(AppPrefs.isFirstLaunch(context));
        follow(next);
    }

    @Test
    public void withTheServerDownAndNoStoredConfigTheErrorRetries() throws Exception {
        server.setDown(true);
        // Built without launch() because no activity is started until the error dialog is
        // answered.
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        Dialog dialog = latestDialog();
        assertEquals("Server Error. Please try later.", ((android.widget.TextView) dialog.findViewById(R.id.lblMessage)).getText().toString());
        // The server comes back before OK is pressed, so the retry started by OK succeeds and
        // leads on to SignupActivity.
        server.setDown(false);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(SignupActivity.class.getName(), next(splash).getComponent().getClassName());
    }
}
