// Stand-in for the Maps SDK parcelable z.k, which z.l builds from a parcel.
package com.google.android.m4b.maps.z;

import com.google.android.m4b.maps.i.a_2;
import com.google.android.m4b.maps.m.ax;

public final class k {
    public final int versionCode;
    public final a_2 first;
    public final ax second;

    k(int versionCode, a_2 first, ax second) {
        this.versionCode = versionCode;
        this.first = first;
        this.second = second;
    }
}
