/*
 * Writes an xu as an empty SafeParcelable block and reads one back, ignoring any fields found
 * inside it.
 */
package com.google.android.gms.k;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class xv implements Parcelable.Creator {
    static void a(xu request, Parcel parcel, int flags) {
        // Only the header and its size are written, since xu has nothing to store.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }

    public xu a(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);

        // Every field is skipped, so a block that has content still parses into a plain xu.
        while (parcel.dataPosition() < end) {
            SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
        }

        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new xu();
        }
    }

    public xu[] a(int size) {
        return new xu[size];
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
