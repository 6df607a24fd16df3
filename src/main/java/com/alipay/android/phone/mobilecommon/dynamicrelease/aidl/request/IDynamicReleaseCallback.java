/*
 * Lifecycle events reported back to whoever passed this callback to the request processor; the
 * Stub and Proxy carry each one as a one-way binder call.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.os.IInterface;

public abstract interface IDynamicReleaseCallback extends IInterface
{
  public abstract void onCancelled();

  public abstract void onFailed(int code, String message);

  public abstract void onFinish();

  public abstract void onPostExecute();

  public abstract void onPreExecute();

  public abstract void onProgressUpdate(double progress);
}
