/*
 * Holds the values carried by xt: two optional callbacks, a namespace string, a long
 * durationMillis and an i options object. The IBinder constructor wraps each binder through its
 * Stub.asInterface and chains to the typed constructor. a() and b() hand the binders back when xt
 * writes the parcel. equals and hashCode use all five fields.
 */
package com.google.android.gms.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.nearby.a.i;

public final class xs extends AbstractSafeParcelable {

    public static final Parcelable.Creator<xs> CREATOR = new xt();

    @Nullable
    private final wj a;
    @Nullable
    private final wg b;
    private final String c;
    private final long d;
    private final i e;

    /**
     * Called by xt.a(Parcel) with the binders read from fields 1 and 2; either may be null when
     * its field was absent.
     */
    public xs(@Nullable IBinder publishCallback, @Nullable IBinder statusCallback, String namespace, long durationMillis, i options) {
        this(wj.Stub.asInterface(publishCallback), wg.Stub.asInterface(statusCallback), namespace, durationMillis, options);
    }

    public xs(@Nullable wj publishCallback, @Nullable wg statusCallback, String namespace, long durationMillis, i options) {
        this.a = publishCallback;
        this.b = statusCallback;
        this.c = namespace;
        this.d = durationMillis;
        this.e = options;
    }

    @Nullable
    public IBinder a() {
        // Returns null when no publish callback is held, and xt writes that result as field 1.
        return a == null ? null : a.asBinder();
    }

    @Nullable
    public IBinder b() {
        return b == null ? null : b.asBinder();
    }

    public String c() {
        return c;
    }

    public long d() {
        return d;
    }

    public i e() {
        return e;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if(this != o) {
            if(o instanceof xs) {
                xs other = (xs)o;
                // Compares all five fields; the long is boxed so that Objects.equal can handle it.
                if(!Objects.equal(this.a, other.a) || !Objects.equal(this.b, other.b) || !Objects.equal(this.c, other.c) || !Objects.equal(Long.valueOf(this.d), Long.valueOf(other.d)) || !Objects.equal(this.e, other.e)) {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so the two stay consistent.
        return Objects.hashCode(new Object[]{this.a, this.b, this.c, Long.valueOf(this.d), this.e});
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        xt.a(this, parcel, flags);
    }
}
