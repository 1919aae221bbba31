/*
 * Checks that WebView screens load the right pages and that their back buttons behave as expected.
 * The tests cover the About entry of the MainActivity menu, a WebsiteFragment rebuilt through
 * Fragment.instantiate, and the two clickable links in the sign-up terms text, each followed into
 * the activity it starts. loaded reads the last URL recorded by Robolectric's WebView shadow, and
 * back is expected either to ask about exiting or to finish the page's activity.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.fendador.taxibooking.fragments.AboutFragment;
import sg.com.fendador.taxibooking.fragments.WebsiteFragment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestBase {

    /**
     * Only works for screens whose WebView has the id R.id.webview; WebsiteFragment uses
     * R.id.webView1, so that test reads it separately.
     */
    private static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aboutLoadsItsPageAndBackAsksToExit() throws Exception {
        signedUp("65", "91110017", "WEB READER");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.btnMenu).performClick();
        waitFor(() -> a.findViewById(R.id.listMenu) != null);
        ((ListView) a.findViewById(R.id.listMenu)).performItemClick(null, 10, 10);
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof AboutFragment);
        // The whole address is compared exactly, scheme and port included.
        assertEquals("https://sp.booking-app.example:6099/dcp-cms/aboutus.html", loaded(a));
        // On About, back does not go back a screen but brings up the exit question.
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Are you sure you want to exit from the application?"));
    }

    @Test
    public void aPageTheSystemRecreatesLoadsItsAddress() throws Exception {
        signedUp("65", "91110018", "WEB READER");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The system rebuilds a fragment from its class name and saved arguments.
        Fragment page = Fragment.instantiate(a, WebsiteFragment.class.getName(),
                new WebsiteFragment("www.example.com/a.html").getArguments());
        // commitNow adds the fragment synchronously, so its view already exists for the check on
        // the next line.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, page).commitNow();
        assertEquals("http://www.example.com/a.html", shadowOf((WebView) page.getView().findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void signUpLinksOpenTermsAndPrivacyAndBackCloses() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        TextView links = signup.findViewById(R.id.txtTermCondition);
        // The spans are matched to urls by position: spans[0] to urls[0] and spans[1] to urls[1].
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        String[] urls = {"https://sp.booking.example:6099/dcp-cms/terms.html", "https://sp.kestrelcabs.example:6099/dcp-cms/privacy.html"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            Activity page = follow(shadowOf(signup).getNextStartedActivity());
            assertEquals(urls[i], loaded(page));
            page.findViewById(R.id.btnBack).performClick();
            // Back on each page must finish its activity before the next link is tried.
            assertTrue(page.isFinishing());
        }
    }
}
