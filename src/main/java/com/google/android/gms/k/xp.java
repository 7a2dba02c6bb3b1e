package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public class xp implements Parcelable.Creator {
    /**
     * Field ids 1 to 4 must match the cases in a(Parcel). Renumbering a field breaks reading
     * parcels that were written with the old ids.
     */
    static void a(xo params, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, params.a(), false);
        c_2.a(parcel, 2, params.b(), false);
        c_2.a(parcel, 3, params.c(), flags, false);
        c_2.a(parcel, 4, params.d());
        c_2.a(parcel, start);
    }

    /**
     * Fields may arrive in any order until the block's end. Unknown ids are skipped. Absent fields
     * stay null or false.
     */
    public xo a(Parcel parcel) {
        int end = b_2.b(parcel);
        boolean flag = false;
        xh info = null;
        String[] values = null;
        IBinder binder = null;

        while(parcel.dataPosition() < end) {
            int header = b_2.a(parcel);
            switch(b_2.a(header)) {
                case 1:
                    binder = b_2.r(parcel, header);
                    break;
                case 2:
                    values = b_2.C(parcel, header);
                    break;
                case 3:
                    info = b_2.a(parcel, header, xh.CREATOR);
                    break;
                case 4:
                    flag = b_2.c(parcel, header);
                    break;
                default:
                    b_2.b(parcel, header);
            }
        }

        // Ending past the declared end means a field was longer than its header allowed, so the
        // whole parcel is rejected.
        if(parcel.dataPosition() != end) {
            throw new b_2.a_2("Overread allowed size end=" + end, parcel);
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
