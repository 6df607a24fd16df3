/*
 * Decides whether the current device may be used by joining Build.MANUFACTURER and Build.MODEL
 * with a slash and checking the result against a fixed set of blocked devices. Each check computes
 * its answer once and stores it in a Boolean field, where null means not yet computed. The
 * fallback set starts empty and nothing in this class adds to it, so isAllowedFallback returns
 * true on every device. A nested adapter turns a ParcelFactory into a plain Parcelable.Creator.
 */
package com.alipay.phone.scancode.parcel;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public final class DeviceBlacklist {
    private Boolean allowedCache;
    private Boolean allowedFallbackCache;
    private Set<String> blockedModels = new HashSet<>();
    private Set<String> fallbackBlockedModels;

    public DeviceBlacklist() {
        this.blockedModels.add("samsung/SCH-I739");
        this.blockedModels.add("LENOVO/Lenovo A820t");
        this.fallbackBlockedModels = new HashSet<>();
    }

    public final boolean isAllowed() {
        boolean bool;
        if (this.allowedCache != null) {
            bool = this.allowedCache.booleanValue();
        } else {
            // Matching is exact and case-sensitive: manufacturer samsung with model SCH-I739
            // yields samsung/SCH-I739 and is blocked, while Samsung/SCH-I739 would not be.
            String device = Build.MANUFACTURER + "/" + Build.MODEL;
            if (this.blockedModels.contains(device)) {
                this.allowedCache = Boolean.valueOf(false);
                bool = this.allowedCache.booleanValue();
            } else {
                this.allowedCache = Boolean.valueOf(true);
                bool = this.allowedCache.booleanValue();
            }
        }
        return bool;
    }

    public final boolean isAllowedFallback() {
        boolean bool;
        if (this.allowedFallbackCache != null) {
            bool = this.allowedFallbackCache.booleanValue();
        } else {
            String device = Build.MANUFACTURER + "/" + Build.MODEL;
            if (this.fallbackBlockedModels.contains(device)) {
                this.allowedFallbackCache = Boolean.valueOf(false);
                bool = this.allowedFallbackCache.booleanValue();
            } else {
                this.allowedFallbackCache = Boolean.valueOf(true);
                bool = this.allowedFallbackCache.booleanValue();
            }
        }
        return bool;
    }

    static class ParcelCreatorAdapter<T> implements Parcelable.Creator<T> {
        final ParcelFactory<T> factory;

        public ParcelCreatorAdapter(ParcelFactory<T> paramParcelFactory) {
            this.factory = paramParcelFactory;
        }

        @Override
        public T createFromParcel(Parcel paramParcel) {
            // Passes a null class loader, as this interface supplies none.
            return this.factory.readFromParcel(paramParcel, null);
        }

        @Override
        public T[] newArray(int paramInt) {
            return this.factory.newArrayOf(paramInt);
        }
    }
}
