/*
 * Base for the app's Robolectric tests. Each test resets the main screen's statics, then seeds
 * preferences with signedUp and starts screens with follow. It drives dialogs through the helpers
 * and waits with waitFor or later whenever work runs on the looper or in background tasks. The
 * view helpers judge what shows against a fixed 480x800 layout.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import sg.com.fendador.taxibooking.fragments.StatusFragment;
import sg.com.fendador.taxibooking.util.AppPrefs;

/**
 * Runs the app against the stub server in the same JVM: the server and Google bases point at it
 * before RequestCodes loads. Helpers wait on the app's own tasks by idling the main looper.
 */
public abstract class AppTestBase {

    protected static final StubServer server;

    static {
        try {
            // A static initializer cannot throw a checked exception, so an IOException from
            // starting the server is rethrown unchecked, which fails class loading.
            server = new StubServer(0);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("taxibooking.server", server.baseUrl());
        System.setProperty("taxibooking.google", server.baseUrl());
    }

    protected final Context context = RuntimeEnvironment.getApplication();

    /** Each test starts as a launch does: the splash resets the main screen's static state. */
    @Before
    public void resetLaunchState() {
        // These fields are static, so without this reset one test's screen state would carry into
        // the next test in the same JVM.
        MainActivity.currentTab = "Booking";
        MainActivity.instance = null;
        StatusFragment.instance = null;
    }

    /** Idles the main looper until the condition holds, letting AsyncTasks finish meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 60-second limit is wall-clock time, not the looper's clock, so it bounds how long a
        // stuck test hangs.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // The condition is checked only after idling, so even an already-true condition first
            // runs pending main-looper tasks; follow relies on this.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the clock run, a second at a time, until the condition holds: polls fall due and their answers arrive. */
    protected static void later(BooleanSupplier condition) {
        waitFor(() -> {
            // Each pass moves the looper's clock one second ahead so delayed posts come due; with
            // at least 20 ms of real time per pass, the 60-second limit allows about 3,000
            // simulated seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /** Stores what a signed-up user has after launch: the server's config and the number. */
    protected void signedUp(String countryCode, String mobile, String name) throws IOException {
        server.addUser(countryCode, mobile, name);
        try (InputStream in = new URL(server.baseUrl() + "/config?deviceUDID=test").openStream()) {
            AppPrefs.setConfig(context, new String(in.readAllBytes(), "UTF-8"));
        }
        // Stored as three space-separated parts: the country code, the mobile and the text
        // "nodate".
        AppPrefs.setMobileNo(context, countryCode + " " + mobile + " nodate");
        AppPrefs.setUserName(context, name);
        AppPrefs.setTitle(context, "Mr");
        AppPrefs.setMainPage(context, true);
    }

    /** Starts the activity the intent names, as the system would after startActivity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        // getComponent is null for an implicit intent, so the intent must name its activity class.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        waitFor(() -> true);
        return controller.get();
    }

    /** Lays the window out on a 480x800 screen, as the start command draws it. */
    protected static void layOutOnScreen(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Whether the view shows, with a size, inside a 480x800 screen: whether a user can see and tap it. */
    protected static boolean onScreen(View view) {
        layOutOnScreen(view.getRootView());
        Rect shown = new Rect();
        // isShown needs the view and all its ancestors visible and attached. getGlobalVisibleRect
        // gives false when none of the view falls inside the window, and the empty check rejects a
        // zero-size view. A view laid out wholly below y = 800 therefore gives false.
        return view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The add-number dialog: types the number and submits it. */
    protected static void enter(Dialog add, String mobile) {
        ((EditText) add.findViewById(R.id.lblMobileNo)).setText(mobile);
        add.findViewById(R.id.lblSubmit).performClick();
    }

    protected static void pickSingapore(Dialog add) {
        // The click opens the country dialog, fetched next as the newest; the search must leave
        // Singapore as the first row, since row 0 is then clicked.
        add.findViewById(R.id.ddlCountryCode).performClick();
        Dialog countries = latestDialog();
        ((EditText) countries.findViewById(R.id.txtSearch)).setText("Singapore");
        ((ListView) countries.findViewById(R.id.list)).performItemClick(null, 0, 0);
    }

    /** Types the OTP the server sent and waits for the dialog to close. */
    protected static void enterOtp(String mobile) {
        Dialog otp = latestDialog();
        // The code is looked up under "65", so this only works for numbers added with Singapore
        // picked; the code needs at least four characters or substring throws.
        String code = server.lastOtp("65", mobile);
        int[] fields = {R.id.lblText1, R.id.lblText2, R.id.lblText3, R.id.lblText4};
        for (int i = 0; i < 4; i++) ((EditText) otp.findViewById(fields[i])).setText(code.substring(i, i + 1));
        waitFor(() -> !otp.isShowing());
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree, so its children
        // never appear even when they are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button extend TextView, so typed text and button labels are collected too;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
