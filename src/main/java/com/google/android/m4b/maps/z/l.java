/*
 * Rebuilds a k from a SafeParcel-format Parcel: the object header gives the end offset, then each
 * field header is read in turn and dispatched on its field id to fill the version code and two
 * nested parcelables, while unknown ids are skipped. Reading must stop exactly at the end offset,
 * or a ParseException is thrown.
 */
package com.google.android.m4b.maps.z;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.m4b.maps.m.ax;

public final class l implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        com.google.android.m4b.maps.i.a_2 firstParcelable = null;
        ax secondParcelable = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits pick the field id; the full header still goes to each reader, which
            // uses it to find that field's length.
            switch (65535 & header) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    firstParcelable = SafeParcelReader.createParcelable(parcel, header, com.google.android.m4b.maps.i.a_2.CREATOR);
                    break;
                case 3:
                    secondParcelable = SafeParcelReader.createParcelable(parcel, header, ax.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        if (parcel.dataPosition() == end) {
            return new k(versionCode, firstParcelable, secondParcelable);
        }
        throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new k[i];
    }
}
