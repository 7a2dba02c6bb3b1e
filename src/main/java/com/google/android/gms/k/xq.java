/*
 * Holds the values that xr sends through a Parcel: two optional callbacks, namespace and serviceId
 * strings, a long durationMillis and an e. The IBinder constructor wraps each binder with its
 * Stub.asInterface and chains to the typed constructor; xr's reader calls the IBinder constructor.
 * When writing, a() and b() turn the callbacks back into binders. equals and hashCode cover the
 * same six fields.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.nearby.a.e;

public final class xq extends AbstractSafeParcelable {
    public static final Parcelable.Creator<xq> CREATOR = new xr();
    @Nullable
    private final wk a;
    @Nullable
    private final wd b;
    private final String c;
    private final String d;
    private final long e;
    private final e f;

    /**
     * Called by xr.a(Parcel) with the two binders read from fields 1 and 2.
     */
    public xq(@Nullable IBinder subscribeCallback, @Nullable IBinder messageCallback, String namespace, String serviceId, long durationMillis, e options) {
        this(wk.Stub.asInterface(subscribeCallback), wd.Stub.asInterface(messageCallback), namespace, serviceId, durationMillis, options);
    }

    public xq(@Nullable wk subscribeCallback, @Nullable wd messageCallback, String namespace, String serviceId, long durationMillis, e options) {
        this.a = subscribeCallback;
        this.b = messageCallback;
        this.c = namespace;
        this.d = serviceId;
        this.e = durationMillis;
        this.f = options;
    }

    @Nullable
    public IBinder a() {
        // Returns null when no callback is held, and xr writes that result as field 1.
        return a == null ? null : a.asBinder();
    }

    @Nullable
    public IBinder b() {
        return b == null ? null : b.asBinder();
    }

    public String c() {
        return c;
    }

    public String d() {
        return d;
    }

    public long e() {
        return e;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if(this != o) {
            if(o instanceof xq) {
                xq other = (xq)o;
                // Long.valueOf boxes e so that Objects.equal can compare it. Two instances are
                // equal only when all six fields match.
                if(!Objects.equal(this.a, other.a) || !Objects.equal(this.b, other.b) || !Objects.equal(this.c, other.c) || !Objects.equal(this.d, other.d) || !Objects.equal(Long.valueOf(this.e), Long.valueOf(other.e)) || !Objects.equal(this.f, other.f)) {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    public e f() {
        return this.f;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal instances hash alike.
        return Objects.hashCode(new Object[]{this.a, this.b, this.c, this.d, Long.valueOf(this.e), this.f});
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        xr.a(this, parcel, flags);
    }
}
