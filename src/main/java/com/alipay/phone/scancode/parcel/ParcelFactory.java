package com.alipay.phone.scancode.parcel;

import android.os.Parcel;

/**
 * A factory for {@link android.os.Parcelable} classes.
 *
 * @param <T> Parcelable class type.
 */
public interface ParcelFactory<T> {

    /**
     * @see android.os.Parcelable.Creator#createFromParcel(Parcel)
     */
    T readFromParcel(Parcel parcel, ClassLoader classLoader);

    /**
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    T[] newArrayOf(int size);
}
