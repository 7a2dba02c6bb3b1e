package com.google.android.gms.k;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public class ya implements Parcelable.Creator {
    /**
     * Writes only an empty block header and its end, so readers still find a bounded block.
     */
    static void a(xy params, Parcel parcel, int flags) {
        c_2.a(parcel, c_2.a(parcel));
    }

    /**
     * Skips every field present, so a parcel carrying extra fields still reads as an empty xy.
     */
    public xy a(Parcel parcel) {
        int position = b_2.b(parcel);

        while (parcel.dataPosition() < position) {
            b_2.b(parcel, b_2.a(parcel));
        }

        if (parcel.dataPosition() != position) {
            throw new b_2.a_2("Overread allowed size end=" + position, parcel);
        } else {
            return new xy();
        }
    }

    public xy[] a(int size) {
        return new xy[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
