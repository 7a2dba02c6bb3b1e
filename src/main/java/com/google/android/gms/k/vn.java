/*
 * Serialises vm in the SafeParcel format: ids 1 and 2 are the name and title strings, 3 to 5 the
 * three binders, 6 and 7 the two bytes and 1000 the version code. The reader collects whatever ids
 * appear into locals and only then calls the vm constructor. Fields may therefore arrive in any
 * order, and the constructor's checks decide whether the result is accepted.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class vn implements Parcelable.Creator {

    public vn() {
        super();
    }

    /**
     * Every field write must sit between beginObjectHeader and finishObjectHeader, which patches
     * the total size into the slot reserved at the start; the reader relies on that size to know
     * where the object ends.
     */
    static void a(vm value, Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, value.a(), false);
        SafeParcelWriter.writeString(parcel, 2, value.b(), false);
        // e(), f() and g() return the binders behind d, e and f. Keep these ids in step with
        // cases 3 to 5 of the reader, or the callbacks get swapped.
        SafeParcelWriter.writeIBinder(parcel, 3, value.e(), false);
        SafeParcelWriter.writeIBinder(parcel, 4, value.f(), false);
        SafeParcelWriter.writeIBinder(parcel, 5, value.g(), false);
        // The bytes are always written, even when 0. The strings and binders differ: they are
        // omitted when null, because writeNull is false.
        SafeParcelWriter.writeByte(parcel, 6, value.c());
        SafeParcelWriter.writeByte(parcel, 7, value.d());
        SafeParcelWriter.writeInt(parcel, 1000, value.a);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public vm a(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder statusBinder = null;
        IBinder resultBinder = null;
        IBinder eventBinder = null;
        byte flagA = 0;
        byte flagB = 0;
        String title = null;
        String name = null;
        int versionCode = 0;
        // The loop stops at the end taken from the header. Each case id must match the id the
        // writer uses. Any unknown id, such as 8, is skipped by its size so that the remaining
        // fields still parse.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    name = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 2: {
                    title = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 3: {
                    statusBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 4: {
                    resultBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 5: {
                    eventBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 6: {
                    flagA = SafeParcelReader.readByte(parcel, header);
                    continue;
                }
                case 7: {
                    flagB = SafeParcelReader.readByte(parcel, header);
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
            // If ids 6 and 7 never appeared, the bytes stay 0; if 1000 never appeared, the version
            // stays 0, and all of these are accepted. A missing or empty name, a missing title or
            // a missing binder instead makes the constructor throw.
            return new vm(versionCode, name, title, flagA, flagB, statusBinder, resultBinder, eventBinder);
        }
    }

    public vm[] a(int size) {
        return new vm[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.a(parcel);
    }

    public Object[] newArray(int size) {
        return this.a(size);
    }
}
