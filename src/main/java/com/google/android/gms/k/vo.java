/*
 * Holds a version code, a non-null uu parcelable, a non-null byte array and a callback binder
 * wrapped through vb's Stub; vp writes and reads it.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class vo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<vo> CREATOR;
    final int a;
    private final vb d;
    private final uu b;
    private final byte[] c;

    static {
        CREATOR = new vp();
    }

    /**
     * All three checks throw NullPointerException, so a parcel lacking field 1, 2 or 3 fails here.
     * The payload array is stored as passed and b() returns that same array, so a caller's later
     * changes to it show up here.
     */
    vo(int versionCode, uu info, byte[] payload, IBinder callback) {
        super();
        this.a = versionCode;
        this.b = Preconditions.checkNotNull(info);
        this.c = Preconditions.checkNotNull(payload);
        Preconditions.checkNotNull(callback);
        this.d = vb.Stub.asInterface(callback);
    }

    public IBinder c() {
        return this.d == null ? null : this.d.asBinder();
    }

    public uu a() {
        return this.b;
    }

    public byte[] b() {
        return this.c;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        vp.a(this, parcel, flags);
    }
}
