/*
 * Wraps a single callback binder through vb's Stub together with a version code. Writing is handed
 * to vt, whose reader rebuilds the object through the constructor.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class vs extends AbstractSafeParcelable {

    public static final Parcelable.Creator<vs> CREATOR;
    final int a;
    private final vb b;

    static {
        CREATOR = new vt();
    }

    /**
     * A null binder, as when a parcel lacked field 1, throws NullPointerException here.
     */
    vs(int versionCode, IBinder callback) {
        super();
        this.a = versionCode;
        Preconditions.checkNotNull(callback);
        this.b = vb.Stub.asInterface(callback);
    }

    public IBinder a() {
        return this.b == null ? null : this.b.asBinder();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        vt.a(this, parcel, flags);
    }
}
