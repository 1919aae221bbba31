// Stand-in for the Maps SDK parcelable i.a_2, read as field 2 of z.k; its contents are unknown, so it
// carries none.
package com.google.android.m4b.maps.i;

import android.os.Parcel;
import android.os.Parcelable;

public class a_2 implements Parcelable {
    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel parcel) {
            return new a_2();
        }

        @Override
        public a_2[] newArray(int n) {
            return new a_2[n];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
