/*
 * Writes and reads vk in the SafeParcel format: field 1 is the nested uu parcelable, field 2 the
 * callback binder and 1000 the version code. All three sit inside one object header, whose end
 * position bounds the reading loop.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class vl implements Parcelable.Creator {

    public vl() {
        super();
    }

    /**
     * beginObjectHeader and finishObjectHeader must wrap all field writes so that the reserved
     * size slot holds the final length. The flags pass through to the nested parcelable's own
     * writer.
     */
    static void a(vk value, Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, value.a(), flags, false);
        SafeParcelWriter.writeIBinder(parcel, 2, value.b(), false);
        SafeParcelWriter.writeInt(parcel, 1000, value.a);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public vk a(Parcel parcel) {
        int versionCode = 0;
        uu info = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder binder = null;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    // The nested object is rebuilt by uu.CREATOR from its own header, and reading
                    // continues after that header's end.
                    info = SafeParcelReader.createParcelable(parcel, header, uu.CREATOR);
                    continue;
                }
                case 2: {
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
            // An unknown id, such as 3, is skipped. If id 1 or 2 never appeared, its local is
            // still null, and the vk constructor rejects it with NullPointerException; if 1000
            // never appeared, the version is 0.
            return new vk(versionCode, info, binder);
        }
    }

    public vk[] a(int size) {
        return new vk[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.a(parcel);
    }

    public Object[] newArray(int size) {
        return this.a(size);
    }
}
