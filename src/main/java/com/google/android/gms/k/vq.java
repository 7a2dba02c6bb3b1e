/*
 * Holds a version code, one byte value and two callback binders, one wrapped through vd's Stub and
 * one through vb's. vr writes and reads it, and the getters hand back the raw binders for writing.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class vq extends AbstractSafeParcelable {

    public static final Parcelable.Creator<vq> CREATOR;
    final int a;
    private final byte d;
    private final vd b;
    private final vb c;

    static {
        CREATOR = new vr();
    }

    /**
     * Both binders must be non-null, or NullPointerException is thrown. The byte may take any
     * value, including 0 when the parcel lacked it.
     */
    vq(int versionCode, byte filterFlag, IBinder dataCallback, IBinder eventCallback) {
        super();
        this.a = versionCode;
        this.d = filterFlag;
        Preconditions.checkNotNull(dataCallback);
        this.b = vd.Stub.asInterface(dataCallback);
        Preconditions.checkNotNull(eventCallback);
        this.c = vb.Stub.asInterface(eventCallback);
    }

    public byte a() {
        return this.d;
    }

    public IBinder b() {
        return this.b == null ? null : this.b.asBinder();
    }

    public IBinder c() {
        return this.c == null ? null : this.c.asBinder();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        vr.a(this, parcel, flags);
    }
}
