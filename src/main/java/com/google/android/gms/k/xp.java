/*
 * Writes and reads an xo as a SafeParcelable block of four tagged fields: an IBinder under id 1, a
 * String array under 2, an xh under 3 and a boolean under 4. The static writer and the a(Parcel)
 * reader must keep these ids paired. The Parcelable.Creator methods forward to the typed a
 * overloads.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class xp implements Parcelable.Creator {
    static void a(xo params, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeIBinder(parcel, 1, params.a(), false);
        SafeParcelWriter.writeStringArray(parcel, 2, params.b(), false);
        SafeParcelWriter.writeParcelable(parcel, 3, params.c(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 4, params.d());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public xo a(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean flag = false;
        xh info = null;
        String[] values = null;
        IBinder binder = null;

        // Fields may arrive in any order. Ids this reader does not know are skipped, and fields
        // never seen keep their defaults of null or false.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1:
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 2:
                    values = SafeParcelReader.createStringArray(parcel, header);
                    break;
                case 3:
                    info = SafeParcelReader.createParcelable(parcel, header, xh.CREATOR);
                    break;
                case 4:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Reading past the end marked by the header means a field size was wrong, so parsing fails
        // instead of returning a partial xo.
        if(parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new xo(binder, values, info, flag);
        }
    }

    public xo[] a(int size) {
        return new xo[size];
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
