/*
 * Serialises vu in the SafeParcel format: id 1 is the binder behind field a, id 2 the one behind
 * b, id 3 the title and 4 the byte array, with no version field. The reader gathers the ids into
 * locals and passes them to the binder-taking vu constructor.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class vv implements Parcelable.Creator {

    public vv() {
        super();
    }

    /**
     * All writes must fall between beginObjectHeader and finishObjectHeader, which fills in the
     * size the reader uses to bound its loop. Because writeNull is false, any null value is left
     * out instead of being marked null.
     */
    static void a(vu value, Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeIBinder(parcel, 1, value.a(), false);
        SafeParcelWriter.writeIBinder(parcel, 2, value.b(), false);
        SafeParcelWriter.writeString(parcel, 3, value.c(), false);
        SafeParcelWriter.writeByteArray(parcel, 4, value.d(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public vu a(Parcel parcel) {
        IBinder dataBinder = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] payload = null;
        String title = null;
        IBinder statusBinder = null;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    statusBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 2: {
                    dataBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 3: {
                    title = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 4: {
                    payload = SafeParcelReader.createByteArray(parcel, header);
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
            // A field that never appeared stays null here, and the vu constructor accepts that. An
            // unknown id such as 5 is skipped by its size. Ids 1 and 2 must match the writer, or
            // the status and data binders trade places.
            return new vu(statusBinder, dataBinder, title, payload);
        }
    }

    public vu[] a(int size) {
        return new vu[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.a(parcel);
    }

    public Object[] newArray(int size) {
        return this.a(size);
    }
}
