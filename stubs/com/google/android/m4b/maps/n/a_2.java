// Stand-in for the Maps SDK's safe-parcel reader (n.a_2): reads the fields of an object written as an
// object header (id 0x4F45 and size) followed by fields, each a header (id in the low 16 bits, size in the
// high 16 bits, or in the next int when those are 0xFFFF) and its payload.
package com.google.android.m4b.maps.n;

import android.os.Parcel;
import android.os.Parcelable;

public final class a_2 {
    /** Reads the object header; returns the position where the object ends. */
    public static int a(Parcel parcel) {
        int header = parcel.readInt();
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if ((header & 0xFFFF) != 0x4F45) {
            throw new b_2("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new b_2("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    public static int e(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size != 4) {
            throw new b_2("Expected size 4 got " + size, parcel);
        }
        return parcel.readInt();
    }

    public static <T extends Parcelable> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Skips the field. */
    public static void b(Parcel parcel, int header) {
        parcel.setDataPosition(parcel.dataPosition() + size(parcel, header));
    }

    private static int size(Parcel parcel, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : parcel.readInt();
    }
}
