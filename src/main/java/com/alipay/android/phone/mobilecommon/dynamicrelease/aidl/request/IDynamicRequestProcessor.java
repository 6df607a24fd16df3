/*
 * Binder contract with one call taking two flags, an int, a string and a callback for later
 * events.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.os.IInterface;

public abstract interface IDynamicRequestProcessor extends IInterface
{
  public abstract void trigDynamicRelease(boolean isForce, boolean isDelay, int when, String resId, IDynamicReleaseCallback callback);
}
