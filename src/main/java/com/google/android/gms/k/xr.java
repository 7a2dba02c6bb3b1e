package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;
import com.google.android.gms.nearby.a.e;

public class xr implements Parcelable.Creator {
    /**
     * Field ids 1 to 6 must match the cases in a(Parcel) below. The start marker from
     * c_2.a(parcel) must close the block last.
     */
    static void a(xq params, Parcel parcel, int flags) {
        int start = c_2.a(parcel);
        c_2.a(parcel, 1, params.a(), false);
        c_2.a(parcel, 2, params.b(), false);
        c_2.a(parcel, 3, params.c(), false);
        c_2.a(parcel, 4, params.d(), false);
        c_2.a(parcel, 5, params.e());
        c_2.a(parcel, 6, params.f(), flags, false);
        c_2.a(parcel, start);
    }

    /**
     * Unknown ids are skipped. Fields that never appear leave binders, strings and options null
     * and the duration 0.
     */
    public xq a(Parcel parcel) {
        int end = b_2.b(parcel);
        long durationMillis = 0L;
        e options = null;
        String serviceId = null;
        String namespace = null;
        IBinder messageBinder = null;
        IBinder subscribeBinder = null;

        while(parcel.dataPosition() < end) {
            int header = b_2.a(parcel);
            switch(b_2.a(header)) {
                case 1:
                    // Raw binders are kept as IBinder here and wrapped by the xq constructor.
                    subscribeBinder = b_2.r(parcel, header);
                    break;
                case 2:
                    messageBinder = b_2.r(parcel, header);
                    break;
                case 3:
                    namespace = b_2.q(parcel, header);
                    break;
                case 4:
                    serviceId = b_2.q(parcel, header);
                    break;
                case 5:
                    durationMillis = b_2.i(parcel, header);
                    break;
                case 6:
                    options = b_2.a(parcel, header, e.CREATOR);
                    break;
                default:
                    b_2.b(parcel, header);
            }
        }

        // Ending past the end means a field overran its header length, so the parcel is rejected
        // instead of returning partial data.
        if(parcel.dataPosition() != end) {
            throw new b_2.a_2("Overread allowed size end=" + end, parcel);
        } else {
            return new xq(subscribeBinder, messageBinder, namespace, serviceId, durationMillis, options);
        }
    }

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
