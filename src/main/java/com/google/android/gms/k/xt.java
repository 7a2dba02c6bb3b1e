package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;
import com.google.android.gms.nearby.a.i;

public class xt implements Parcelable.Creator {
    /**
     * Field ids 1 to 5 must match the cases in a(Parcel). The block is closed with the start
     * position taken first.
     */
    static void a(xs params, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, params.a(), false);
        c_2.a(parcel, 2, params.b(), false);
        c_2.a(parcel, 3, params.c(), false);
        c_2.a(parcel, 4, params.d());
        c_2.a(parcel, 5, params.e(), flags, false);
        c_2.a(parcel, start);
    }

    /**
     * Unknown ids are skipped. Missing fields leave null values and a duration of 0.
     */
    public xs a(Parcel parcel) {
        int position = b_2.b(parcel);
        long durationMillis = 0L;
        i options = null;
        String namespace = null;
        IBinder statusBinder = null;
        IBinder publishBinder = null;

        while(parcel.dataPosition() < position) {
            int header = b_2.a(parcel);
            switch(b_2.a(header)) {
                case 1:
                    publishBinder = b_2.r(parcel, header);
                    break;
                case 2:
                    statusBinder = b_2.r(parcel, header);
                    break;
                case 3:
                    namespace = b_2.q(parcel, header);
                    break;
                case 4:
                    durationMillis = b_2.i(parcel, header);
                    break;
                case 5:
                    options = b_2.a(parcel, header, i.CREATOR);
                    break;
                default:
                    b_2.b(parcel, header);
            }
        }

        // Ending past the end means a field overran its declared size, so the parcel is rejected.
        if(parcel.dataPosition() != position) {
            throw new b_2.a_2("Overread allowed size end=" + position, parcel);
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
