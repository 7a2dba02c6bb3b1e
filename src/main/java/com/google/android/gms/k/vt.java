/*
 * Writes and reads vs in the SafeParcel format with two fields: the callback binder under id 1 and
 * the version code under 1000. Both sit inside one object header, whose end bounds the reading
 * loop.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class vt implements Parcelable.Creator {

    public vt() {
        super();
    }

    /**
     * finishObjectHeader fills the size slot reserved by beginObjectHeader, so field writes must
     * stay between them. A null binder would be left out, since writeNull is false.
     */
    static void a(vs value, Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeIBinder(parcel, 1, value.a(), false);
        SafeParcelWriter.writeInt(parcel, 1000, value.a);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public vs a(Parcel parcel) {
        int versionCode = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder binder = null;
        // Ids may arrive in any order, and an unknown one, such as 2, is skipped by its size. If
        // 1000 never appeared, the version is 0; if 1 never appeared, the vs constructor throws.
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
            return new vs(versionCode, binder);
        }
    }

    public vs[] a(int size) {
        return new vs[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.a(parcel);
    }

    public Object[] newArray(int size) {
        return this.a(size);
    }
}
