/*
 * Prepares the address database, then checks a prefix suggestion search and a single-address
 * lookup, each through a new AddressDatabase instance.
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

@RunWith(RobolectricTestRunner.class)
public class AddressDatabaseTest {

    @Test
    public void findsAnAddressByATypedPrefix() {
        Context context = RuntimeEnvironment.getApplication();
        new AddressDatabase(context).prepareDatabase();

        // Exactly one suggestion must come back for the prefix "VIVO".
        List<String> rows = new AddressDatabase(context).findAddressSuggestions("VIVO", context, 0);
        assertEquals(1, rows.size());

        // A lowercase partial word still finds the address, so matching here ignores case and
        // matches the start of a word.
        Address address = new AddressDatabase(context).findAddress("harbourf", context, 1);
        assertEquals("VIVOCITY, 1 HARBOURFRONT WALK, SINGAPORE 098585", address.getAddress());
        assertEquals("098585", address.getPostalCode());
        // Latitude is held as a string, so only its leading digits are checked.
        assertTrue(address.getLatitude().startsWith("1.26"));
    }
}
