/*
 * Serializes an xs into a SafeParcelable block and reads it back. Field ids 1 to 5 hold the
 * publish binder, the status binder, namespace, durationMillis and the i options. The writer's ids
 * must match the reader's cases. The reader passes the raw binders to xs's IBinder constructor.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.a.i;

public class xt implements Parcelable.Creator {
    /**
     * The start offset from beginObjectHeader must reach finishObjectHeader after the last field,
     * so that the block size is filled in.
     */
    static void a(xs params, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeIBinder(parcel, 1, params.a(), false);
        SafeParcelWriter.writeIBinder(parcel, 2, params.b(), false);
        SafeParcelWriter.writeString(parcel, 3, params.c(), false);
        SafeParcelWriter.writeLong(parcel, 4, params.d());
        SafeParcelWriter.writeParcelable(parcel, 5, params.e(), flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public xs a(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep these defaults: 0 for durationMillis and null for the rest.
        long durationMillis = 0L;
        i options = null;
        String namespace = null;
        IBinder statusBinder = null;
        IBinder publishBinder = null;

        // Loops until the block end. Fields may arrive in any order, and unknown ids are skipped.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1:
                    publishBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 2:
                    statusBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    namespace = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    durationMillis = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    options = SafeParcelReader.createParcelable(parcel, header, i.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Overreading the block means a field's size was wrong, so a ParseException is thrown
        // instead of returning an xs.
        if(parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new xs(publishBinder, statusBinder, namespace, durationMillis, options);
        }
    }

    public xs[] a(int size) {
        return new xs[size];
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
