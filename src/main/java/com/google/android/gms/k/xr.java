/*
 * Serializes an xq into a SafeParcelable block and rebuilds it from one. The writer stores the two
 * callback binders, namespace, serviceId, durationMillis and the e options. The reader walks each
 * field header up to the block end, then calls xq's IBinder constructor so the callbacks are
 * wrapped again.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.a.e;

public class xr implements Parcelable.Creator {
    /**
     * Field ids 1 to 6 must match the cases in a(Parcel) below. The start marker from
     * SafeParcelWriter.beginObjectHeader(parcel) must close the block last.
     */
    static void a(xq params, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeIBinder(parcel, 1, params.a(), false);
        SafeParcelWriter.writeIBinder(parcel, 2, params.b(), false);
        SafeParcelWriter.writeString(parcel, 3, params.c(), false);
        SafeParcelWriter.writeString(parcel, 4, params.d(), false);
        SafeParcelWriter.writeLong(parcel, 5, params.e());
        SafeParcelWriter.writeParcelable(parcel, 6, params.f(), flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public xq a(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for absent fields: durationMillis stays 0 and every object stays null, so a
        // missing field 6 yields null options.
        long durationMillis = 0L;
        e options = null;
        String serviceId = null;
        String namespace = null;
        IBinder messageBinder = null;
        IBinder subscribeBinder = null;

        // Headers are read up to the end offset given by validateObjectHeader. Unknown ids are
        // skipped, so a parcel that carries extra fields still reads.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1:
                    subscribeBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 2:
                    messageBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    namespace = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    serviceId = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    durationMillis = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    // Field 6 is rebuilt through e.CREATOR, which pairs with the writeParcelable
                    // call in the writer.
                    options = SafeParcelReader.createParcelable(parcel, header, e.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // A position past end means a field overran its declared size, so ParseException is thrown
        // rather than building an xq.
        if(parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new xq(subscribeBinder, messageBinder, namespace, serviceId, durationMillis, options);
        }
    }

    /**
     * Typed array factory that newArray forwards to.
     */
    public xq[] a(int size) {
        return new xq[size];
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
