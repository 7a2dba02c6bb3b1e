/*
 * An xw carries no fields, so any two instances are equal and hash to 0; xx handles its parceling.
 */
package com.google.android.gms.k;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class xw extends AbstractSafeParcelable {

    public static final Parcelable.Creator<xw> CREATOR = new xx();

    @Override
    public boolean equals(Object object) {
        return this == object || object instanceof xw;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals accepting any xw.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        xx.a(this, parcel, flags);
    }
}
