/*
 * Robolectric test of picking a favourite's address on the map. It signs a user up, prepares the
 * address database, opens Favourites and adds a place found by search. It then opens
 * PickupMapFragment and taps a map point. shown() and text() read the fragment currently in
 * R.id.mainFragment, so each step first waits for the fragment type it expects. The test expects
 * the address resolved from the tap to replace the searched one once Done returns to
 * AddFavouriteFragment.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.database.AddressDatabase;
import sg.com.fendador.taxibooking.fragments.AddFavouriteFragment;
import sg.com.fendador.taxibooking.fragments.FavouritesFragment;
import sg.com.fendador.taxibooking.fragments.PickupMapFragment;

@RunWith(RobolectricTestRunner.class)
public class PickupMapTest extends AppTestBase {

    private MainActivity main;

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aTapOnTheMapPicksTheFavouritesPlace() throws Exception {
        signedUp("65", "91110013", "PAM TAN");
        // The database is prepared before the activity is built, ahead of the address search the
        // test runs.
        new AddressDatabase(context).prepareDatabase();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        // Calls onResult directly with the menu item code instead of driving the navigation menu.
        main.onResult("Favourites", ActionCodes.MENU_ITEM, 0, null);
        waitFor(() -> shown() instanceof FavouritesFragment);
        main.getBtnPlusFav().performClick();
        waitFor(() -> shown() instanceof AddFavouriteFragment);
        shown().getView().findViewById(R.id.lblAddress).performClick();
        ((EditText) latestDialog().findViewById(R.id.txtSearch)).setText("ION");
        ListView list = latestDialog().findViewById(R.id.list);
        // More than one row must appear, because the test taps the second row, position 1.
        waitFor(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 0);
        waitFor(() -> true);

        shown().getView().findViewById(R.id.imgMap).performClick();
        waitFor(() -> shown() instanceof PickupMapFragment);
        SupportMapFragment map = (SupportMapFragment) shown().getChildFragmentManager().findFragmentById(R.id.map);
        // The click listener is invoked directly on the map object with fixed coordinates. The
        // label is then awaited until the address lookup has filled it.
        map.getMap().onMapClickListener.onMapClick(new LatLng(1.2645, 103.8222));
        waitFor(() -> text(R.id.lblAddress).contains("VIVOCITY"));
        assertTrue(onScreen(shown().getView().findViewById(R.id.lblAddress)));
        assertTrue(onScreen(shown().getView().findViewById(R.id.lblDone)));
        shown().getView().findViewById(R.id.lblDone).performClick();
        waitFor(() -> shown() instanceof AddFavouriteFragment);
        // Done carries the full address from the map back to the add form, replacing the searched
        // one.
        assertEquals("VIVOCITY, 1 HARBOURFRONT WALK, SINGAPORE 098585", text(R.id.lblAddress));
    }
}
