/*
 * Checks that two fixed resource ids still resolve to the confirm and failed sound entries. A
 * shift in resource numbering then fails here instead of silently changing the sound URIs that
 * push notifications use.
 */
package sg.com.fendador.taxibooking;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The push sounds keep the ids pinned in res/values/public.xml: a sound's URI, made from its id, also names its notification channel. */
    @Test
    public void pushSoundsKeepTheirPinnedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("confirm", context.getResources().getResourceEntryName(2131099648));
        assertEquals("failed", context.getResources().getResourceEntryName(2131099649));
    }
}
