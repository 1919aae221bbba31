/*
 * Round-trips a favourite location and a favourite journey through FavouriteStore. Each test
 * inserts through one instance, reads back through a second one, checks the fields, and then asks
 * the first instance's is-favourite check about the entry it read back. Both tests assert exactly
 * one entry, so each relies on the store starting empty.
 */
package sg.com.fendador.taxibooking.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.Journey;

@RunWith(RobolectricTestRunner.class)
public class FavouriteStoreTest {

    /**
     * Robolectric builds a fresh application for each test, so one test's entry is not seen by the
     * other.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savesAndReadsBackAFavouriteLocation() {
        FavouriteStore store = new FavouriteStore(context);
        // Address takes positional strings; the name, unit number, address line, latitude, postal
        // code and pickup point are the ones checked after reading back.
        store.insertFavouriteLocation(context, new Address("", "Home", "2", "123", "#05-67",
                "BLK 123 ANG MO KIO AVENUE 6, SINGAPORE 560123", "1.3700", "103.8470", "3", "560123", "", false, "Lobby"));

        // Read through a second instance rather than the one that wrote the entry.
        List<Address> favourites = new FavouriteStore(context).getFavouriteLocations();
        assertEquals(1, favourites.size());
        Address home = favourites.get(0);
        assertEquals("Home", home.getName());
        assertEquals("#05-67", home.getUnitNumber());
        assertEquals("BLK 123 ANG MO KIO AVENUE 6, SINGAPORE 560123", home.getAddress());
        // Coordinates come back as the exact strings stored, so "1.3700" keeps its trailing zeros.
        assertEquals("1.3700", home.getLatitude());
        assertEquals("560123", home.getPostalCode());
        assertEquals("Lobby", home.getPickupPoint());
        // isFavouriteLocation is asked about the object read back, not the one that was inserted.
        assertTrue(store.isFavouriteLocation(home));
    }

    @Test
    public void savesAndReadsBackAJourney() {
        FavouriteStore store = new FavouriteStore(context);
        // Journey takes positional strings; the title, pickup and drop-off addresses, and drop-off
        // coordinates are the ones read back.
        store.insertFavouriteJourney(context, new Journey("", "", "To work", "", "2", "ANG MO KIO AVENUE 6", "#05-67",
                "BLK 123 ANG MO KIO AVENUE 6", "3", "BAYFRONT AVENUE", "", "MARINA BAY SANDS", "1.3700", "1.2834",
                "103.8470", "103.8607", "4", "0", "", "MARINA BAY SANDS", "123", "10", "Lobby", ""));

        List<Journey> journeys = new FavouriteStore(context).getFavouriteJourneys();
        assertEquals(1, journeys.size());
        Journey journey = journeys.get(0);
        assertEquals("To work", journey.getTitle());
        assertEquals("BLK 123 ANG MO KIO AVENUE 6", journey.getPickupAddress());
        assertEquals("MARINA BAY SANDS", journey.getDropOffAddress());
        assertEquals("1.2834", journey.getDropOffLatitude());
        assertEquals("103.8607", journey.getDropOffLongitude());
        // As with locations, the is-favourite check is made with the journey read from storage.
        assertTrue(store.isFavouriteJourney(journey));
    }
}
