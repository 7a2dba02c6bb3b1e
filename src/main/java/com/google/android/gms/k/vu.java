/*
 * Holds two optional callbacks, wrapped through the Stubs of wj and we, along with a title string
 * and an optional byte array, and defines value equality over all four; vv writes and reads it.
 * There is no version code, and the constructors check none of the inputs, so every field may be
 * null.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class vu extends AbstractSafeParcelable {

    public static final Parcelable.Creator<vu> CREATOR;
    @Nullable private final we b;
    @Nullable private final wj a;
    @Nullable private final byte[] d;
    private final String c;

    static {
        CREATOR = new vv();
    }

    /**
     * The reader uses this constructor. A null binder stays null, because an AIDL Stub's
     * asInterface returns null for null.
     */
    public vu(@Nullable IBinder statusCallback, @Nullable IBinder dataCallback, String title, @Nullable byte[] payload) {
        this(wj.Stub.asInterface(statusCallback), we.Stub.asInterface(dataCallback), title, payload);
    }

    public vu(@Nullable wj statusCallback, @Nullable we dataCallback, String title, @Nullable byte[] payload) {
        super();
        this.a = statusCallback;
        this.b = dataCallback;
        this.c = title;
        this.d = payload;
    }

    public boolean equals(Object other) {
        boolean result;
        if(this == other) {
            result = true;
        }
        else if(!(other instanceof vu)) {
            result = false;
        }
        else {
            // The payload is compared with Objects.equal, which compares arrays by reference. Two
            // instances holding equal bytes in separate arrays are therefore unequal, and hashCode
            // agrees with this by using the array's identity hash.
            if(!Objects.equal(this.a, ((vu)other).a) || !Objects.equal(this.b, ((vu)other).b) || !Objects.equal(this.c, ((vu)other).c) || !Objects.equal(this.d, ((vu)other).d)) {
                result = false;
            }
            else {
                result = true;
            }
        }

        return result;
    }

    @Nullable public IBinder b() {
        return this.b == null ? null : this.b.asBinder();
    }

    @Nullable public byte[] d() {
        return this.d;
    }

    @Nullable public IBinder a() {
        return this.a == null ? null : this.a.asBinder();
    }

    public String c() {
        return this.c;
    }

    public int hashCode() {
        return Objects.hashCode(new Object[]{this.a, this.b, this.c, this.d});
    }

    public void writeToParcel(Parcel parcel, int flags) {
        vv.a(this, parcel, flags);
    }
}
