/*
 * Serialises vq in the SafeParcel format: id 1 is the binder behind vd, id 2 the one behind vb, id
 * 3 the byte and 1000 the version code. The reader fills locals from whatever ids appear, in any
 * order. It then builds the vq through its constructor, which needs both binders.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class vr implements Parcelable.Creator {

    public vr() {
        super();
    }

    /**
     * The writer's ids must stay in step with the reader's cases; swapping 1 and 2 would hand each
     * binder to the wrong Stub. All writes sit between beginObjectHeader and finishObjectHeader,
     * which fills in the size the reader uses as its end.
     */
    static void a(vq value, Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeIBinder(parcel, 1, value.b(), false);
        SafeParcelWriter.writeIBinder(parcel, 2, value.c(), false);
        SafeParcelWriter.writeByte(parcel, 3, value.a());
        SafeParcelWriter.writeInt(parcel, 1000, value.a);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public vq a(Parcel parcel) {
        int versionCode = 0;
        byte filterFlag = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder dataBinder = null;
        IBinder eventBinder = null;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    dataBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 2: {
                    eventBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 3: {
                    // If id 3 never appeared, this stays 0; if 1000 never appeared, the version
                    // stays 0. An unknown id such as 4 is skipped by its size.
                    filterFlag = SafeParcelReader.readByte(parcel, header);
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
            return new vq(versionCode, filterFlag, dataBinder, eventBinder);
        }
    }

    public vq[] a(int size) {
        return new vq[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.a(parcel);
    }

    public Object[] newArray(int size) {
        return this.a(size);
    }
}
