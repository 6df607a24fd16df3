/*
 * Wraps a ParcelFactory in a creator that also accepts a class loader.
 */
package com.alipay.phone.scancode.parcel;

import android.os.Parcelable;

class ParcelCreators {

    static <T> Parcelable.Creator<T> create(ParcelFactory<T> factory) {
        return new ClassLoaderParcelCreator<>(factory);
    }
}
