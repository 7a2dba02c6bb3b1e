/*
 * Serialises and rebuilds vi objects in the SafeParcel format. The static writer puts the binder
 * from value.a() under field id 1 and the int field a under id 1000, inside one length-prefixed
 * object header, and the reader walks that header's fields back into the vi constructor.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class vj implements Parcelable.Creator {

    public vj() {
        super();
    }

    /**
     * beginObjectHeader reserves a size slot that finishObjectHeader fills in, so these two calls
     * must bracket every field write. Because writeNull is false, a null binder is left out rather
     * than written as null.
     */
    static void a(vi value, Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeIBinder(parcel, 1, value.a(), false);
        SafeParcelWriter.writeInt(parcel, 1000, value.a);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public vi a(Parcel parcel) {
        int versionCode = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder binder = null;
        // Fields may arrive in any order. An id the reader doesn't know, say 2, is skipped by its
        // encoded size, and a field that never appears keeps its default of null or 0.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 1000: {
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // reading must stop exactly at the end given by the object header
        if(parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }
        else {
            return new vi(versionCode, binder);
        }
    }

    public vi[] a(int size) {
        return new vi[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.a(parcel);
    }

    public Object[] newArray(int size) {
        return this.a(size);
    }
}
