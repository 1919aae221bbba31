// Stand-in for the Maps SDK's safe-parcel parse exception (n.b_2).
package com.google.android.m4b.maps.n;

import android.os.Parcel;

public class b_2 extends RuntimeException {
    public b_2(String message, Parcel parcel) {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
