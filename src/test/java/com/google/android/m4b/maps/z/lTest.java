/*
 * Checks l's createFromParcel on hand-built parcels: fields out of id order with an unknown id
 * among them, and a field whose size runs past the object's end.
 */
package com.google.android.m4b.maps.z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class lTest {
    /** An object header, its size (the ints' bytes less cut) and the ints. */
    private static Parcel object(int cut, int... ints) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0xFFFF4F45);
        // The size counts only the field bytes after the first two ints, so four ints with cut 0
        // give 16; a positive cut makes the stated object shorter than the data written.
        parcel.writeInt(4 * ints.length - cut);
        for (int i : ints) {
            parcel.writeInt(i);
        }
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void readsFieldsInAnyOrderSkippingUnknownOnes() {
        // Fields come as ids 3, 99, 1 and 2, each 4 bytes; the test expects versionCode 7 from
        // field 1, both other fields set, and the whole parcel consumed.
        Parcel parcel = object(0, 4 << 16 | 3, 0, 4 << 16 | 99, 123, 4 << 16 | 1, 7, 4 << 16 | 2, 0);
        k read = (k) new l().createFromParcel(parcel);
        assertEquals(7, read.versionCode);
        assertNotNull(read.first);
        assertNotNull(read.second);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void throwsWhenAFieldRunsPastTheObject() {
        // The object claims 16 bytes. Field 1 fills bytes 0 to 8, then field 99's header announces
        // 8 bytes starting at byte 12, which end at 20, past 16.
        Parcel parcel = object(4, 4 << 16 | 1, 7, 8 << 16 | 99, 0, 0);
        assertThrows(SafeParcelReader.ParseException.class, () -> new l().createFromParcel(parcel));
    }
}
