package com.google.android.m4b.maps.z;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.m.ax;

/**
 * Builds k from a parcel. Fields may come in any order; any field that is absent keeps 0 or null.
 */
public final class l implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.m4b.maps.n.a_2.a(parcel);
        int versionCode = 0;
        com.google.android.m4b.maps.i.a_2 firstParcelable = null;
        ax secondParcelable = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Only the low 16 bits of the header pick the field: 0x00080002 & 65535 is 2.
            switch (65535 & readInt) {
                case 1:
                    versionCode = com.google.android.m4b.maps.n.a_2.e(parcel, readInt);
                    break;
                case 2:
                    firstParcelable = com.google.android.m4b.maps.n.a_2.a(parcel, readInt, com.google.android.m4b.maps.i.a_2.CREATOR);
                    break;
                case 3:
                    secondParcelable = com.google.android.m4b.maps.n.a_2.a(parcel, readInt, ax.CREATOR);
                    break;
                default:
                    com.google.android.m4b.maps.n.a_2.b(parcel, readInt);
                    break;
            }
        }
        // Stopping beyond end means a field read more bytes than this object holds, so that case
        // throws.
        if (parcel.dataPosition() == end) {
            return new k(versionCode, firstParcelable, secondParcelable);
        }
        throw new com.google.android.m4b.maps.n.b_2(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new k[i];
    }
}
