/*
 * Client side of the request processor: trigDynamicRelease packs its five arguments into a Parcel,
 * makes a blocking binder call with flag 0, then checks the reply for an exception the service
 * reported. The callback travels as a binder, so the service can later call back through
 * IDynamicReleaseCallback.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.os.IBinder;
import android.os.Parcel;

class IDynamicRequestProcessor$Stub$Proxy
  implements IDynamicRequestProcessor
{
  private IBinder remoteBinder;

  IDynamicRequestProcessor$Stub$Proxy(IBinder binder)
  {
    this.remoteBinder = binder;
  }

  public IBinder asBinder()
  {
    return this.remoteBinder;
  }

  public String getInterfaceDescriptor()
  {
    return "com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicRequestProcessor";
  }

  public void trigDynamicRelease(boolean isForce, boolean isDelay, int when, String resId, IDynamicReleaseCallback callback)
  {
    try
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicRequestProcessor");
        // Booleans travel as ints, 1 or 0; the Stub treats any nonzero value as true.
        data.writeInt(isForce ? 1 : 0);
        data.writeInt(isDelay ? 1 : 0);
        data.writeInt(when);
        data.writeString(resId);
        // A null callback is sent as a null binder, which the Stub's asInterface turns back into
        // null.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        this.remoteBinder.transact(1, data, reply, 0);
        // Throws if the receiving side wrote an exception into the reply instead of
        // writeNoException.
        reply.readException();
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked binder exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
