/*
 * Adapts a ParcelFactory to Parcelable.ClassLoaderCreator: both createFromParcel overloads call
 * readFromParcel, the loader-less one passing null, and newArray calls newArrayOf.
 */
package com.alipay.phone.scancode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class ClassLoaderParcelCreator<T> implements Parcelable.ClassLoaderCreator<T> {

    private final ParcelFactory<T> factory;

    public ClassLoaderParcelCreator(ParcelFactory<T> factory) {
        this.factory = factory;
    }

    @Override
    public T createFromParcel(Parcel source) {
        return factory.readFromParcel(source, null);
    }

    @Override
    public T createFromParcel(Parcel source, ClassLoader loader) {
        return factory.readFromParcel(source, loader);
    }

    @Override
    public T[] newArray(int size) {
        return factory.newArrayOf(size);
    }
}
