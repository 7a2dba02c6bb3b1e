/*
 * Carries a version code, a name and a title, two single-byte values and three callback binders,
 * each wrapped through the Stub of uz, va or vb. vn writes and reads it, and the constructor
 * checks the inputs.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class vm extends AbstractSafeParcelable {

    public static final Parcelable.Creator<vm> CREATOR;
    final int a;
    private final byte g;
    private final byte h;
    private final String b;
    private final va e;
    private final vb f;
    private final uz d;
    private final String c;

    static {
        CREATOR = new vn();
    }

    /**
     * The name must be neither null nor empty, and the title must not be null. Each binder is
     * checked for null before wrapping, so a parcel lacking any of fields 1 to 5 fails here. The
     * parameter order differs from the field order: the two bytes, fields 6 and 7, come before the
     * binders.
     */
    vm(int versionCode, String name, String title, byte flagA, byte flagB, IBinder statusCallback, IBinder resultCallbackBinder, IBinder eventCallbackBinder) {
        super();
        this.a = versionCode;
        this.b = Preconditions.checkNotEmpty(name);
        this.c = Preconditions.checkNotNull(title);
        this.g = flagA;
        this.h = flagB;
        Preconditions.checkNotNull(statusCallback);
        this.d = uz.Stub.asInterface(statusCallback);
        Preconditions.checkNotNull(resultCallbackBinder);
        this.e = va.Stub.asInterface(resultCallbackBinder);
        Preconditions.checkNotNull(eventCallbackBinder);
        this.f = vb.Stub.asInterface(eventCallbackBinder);
    }

    public byte c() {
        return this.g;
    }

    public byte d() {
        return this.h;
    }

    public String a() {
        return this.b;
    }

    public IBinder f() {
        return this.e != null ? this.e.asBinder() : null;
    }

    public IBinder g() {
        return this.f != null ? this.f.asBinder() : null;
    }

    public IBinder e() {
        return this.d != null ? this.d.asBinder() : null;
    }

    public String b() {
        return this.c;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        vn.a(this, parcel, flags);
    }
}
