// Stand-in for the Maps SDK parcelable m.ax, read as field 3 of z.k; its contents are unknown, so it
// carries none.
package com.google.android.m4b.maps.m;

import android.os.Parcel;
import android.os.Parcelable;

public class ax implements Parcelable {
    public static final Parcelable.Creator<ax> CREATOR = new Parcelable.Creator<ax>() {
        @Override
        public ax createFromParcel(Parcel parcel) {
            return new ax();
        }

        @Override
        public ax[] newArray(int n) {
            return new ax[n];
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
