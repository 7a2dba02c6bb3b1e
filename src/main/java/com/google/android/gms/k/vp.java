/*
 * Writes and reads vo in the SafeParcel format: id 1 is the nested uu parcelable, 2 the byte
 * array, 3 the callback binder and 1000 the version code. The reader gathers the fields into
 * locals, then hands them to the vo constructor, which rejects any of the first three that is
 * missing.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class vp implements Parcelable.Creator {

    public vp() {
        super();
    }

    /**
     * The size slot reserved by beginObjectHeader is filled in by finishObjectHeader, so every
     * field write must fall between them. The flags go on to the nested parcelable's writer.
     */
    static void a(vo value, Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, value.a(), flags, false);
        SafeParcelWriter.writeByteArray(parcel, 2, value.b(), false);
        SafeParcelWriter.writeIBinder(parcel, 3, value.c(), false);
        SafeParcelWriter.writeInt(parcel, 1000, value.a);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public vo a(Parcel parcel) {
        int versionCode = 0;
        uu info = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] payload = null;
        IBinder binder = null;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    info = SafeParcelReader.createParcelable(parcel, header, uu.CREATOR);
                    continue;
                }
                case 2: {
                    // createByteArray reads a length-prefixed array. A zero-length array comes
                    // back as an empty array, not null, and so passes the constructor's null
                    // check.
                    payload = SafeParcelReader.createByteArray(parcel, header);
                    continue;
                }
                case 3: {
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
            // An unknown id, say 4, is skipped by its size, and if 1000 never appeared the version
            // code stays 0.
            return new vo(versionCode, info, payload, binder);
        }
    }

    public vo[] a(int size) {
        return new vo[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.a(parcel);
    }

    public Object[] newArray(int size) {
        return this.a(size);
    }
}
