/*
 * Holds a version code, a non-null parcelable of type uu and a callback binder wrapped through
 * vb's Stub. Writing is handed to vl, whose reader builds instances through the constructor here.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class vk extends AbstractSafeParcelable {

    public static final Parcelable.Creator<vk> CREATOR;
    final int a;
    private final vb c;
    private final uu b;

    static {
        CREATOR = new vl();
    }

    /**
     * Both checks throw NullPointerException, so a parcel that lacked field 1 or 2 fails here
     * instead of yielding a half-built object.
     */
    vk(int versionCode, uu info, IBinder callback) {
        super();
        this.a = versionCode;
        this.b = Preconditions.checkNotNull(info);
        Preconditions.checkNotNull(callback);
        this.c = vb.Stub.asInterface(callback);
    }

    public IBinder b() {
        return this.c.asBinder();
    }

    public uu a() {
        return this.b;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        vl.a(this, parcel, flags);
    }
}
