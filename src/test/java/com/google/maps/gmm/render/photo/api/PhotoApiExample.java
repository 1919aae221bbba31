/*
 * Prints results rather than asserting them. It reads a hand-built parcel through l, then
 * round-trips three messages' bytes, then loads a native library and creates and deletes each
 * service object. Any exception along the way fails the run, so a missing library file or a parcel
 * that cannot be read shows up as a test failure.
 */
package com.google.maps.gmm.render.photo.api;

import android.os.Parcel;

import com.google.android.m4b.maps.z.k;
import com.google.android.m4b.maps.z.l;
import com.google.protobuf.GeneratedMessageLite;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The caller's part of the Maps SDK parts, run on Robolectric (which gives Parcel) with
 * `mvn -B test -Dtest=PhotoApiExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoApiExample {
    @Test
    public void run() throws Exception {
        // A k written field by field: the object header and size, then fields 2, 1 and 3, each a header
        // (size << 16 | id) and 4 bytes.
        Parcel parcel = Parcel.obtain();
        // 24 is three fields times 8 bytes each, a 4-byte header plus a 4-byte value.
        for (int i : new int[] {0xFFFF4F45, 24, 4 << 16 | 2, 0, 4 << 16 | 1, 7, 4 << 16 | 3, 0}) {
            parcel.writeInt(i);
        }
        // After writing, the position sits at the end, so it is rewound to 0 before reading or
        // nothing would be read.
        parcel.setDataPosition(0);
        k read = (k) new l().createFromParcel(parcel);
        System.out.println("k: versionCode " + read.versionCode + ", " + read.first + ", " + read.second);

        // Each message's bytes, parsed by its parser and written back.
        roundTrip(new Text.Builder((byte) 0).buildPartial(), 10, 6, 'M', 'a', 'r', 'i', 'n', 'a', 21, 0, 0, 0xC0, 0x3F);
        roundTrip(new IconSource.Builder((byte) 0).buildPartial(), 10, 4, 't', 'a', 'x', 'i', 16, 0xAC, 0x02);
        roundTrip(new AreaConnectivityRequest.Builder((byte) 0).buildPartial(), 10, 4, 'z', 'o', 'n', 'e', 18, 2, 8, 5);

        // The services, on the stand-in native library.
        System.load(new File("target/native/libgmm-photo-stub.so").getAbsolutePath());
        // The library path is relative, so it resolves against the working directory; the run must
        // start in the project root that holds target/. The load comes before any of these
        // constructors run.
        new Callback().delete();
        new ConnectivityService().delete();
        new IconService().delete();
        new PlatformContext().delete();
        new SchedulingService().delete();
        new TextService().delete();
        System.out.println("created and deleted Callback, ConnectivityService, IconService, PlatformContext,"
                + " SchedulingService, TextService");
    }

    private static <M extends GeneratedMessageLite<M, ?>> void roundTrip(M message, int... values) throws Exception {
        byte[] in = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            in[i] = (byte) values[i];
        }
        // Arrays.equals compares contents, so any difference in length or in a single byte makes
        // the printed line show the rewritten bytes.
        byte[] out = message.getParserForType().parseFrom(in).toByteArray();
        System.out.println(message.getClass().getSimpleName() + " " + Arrays.toString(in)
                + (Arrays.equals(in, out) ? " written back the same" : " written back as " + Arrays.toString(out)));
    }
}
