/*
 * Service side of the request processor: onTransact decodes a code-1 transaction into the five
 * trigDynamicRelease arguments, wraps the callback binder through
 * IDynamicReleaseCallback$Stub.asInterface, calls the abstract method a subclass provides, and
 * then writes a success marker to the reply. asInterface gives holders of an IBinder either this
 * local object or a Proxy.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class IDynamicRequestProcessor$Stub extends Binder
  implements IDynamicRequestProcessor
{
  static final int TRANSACTION_trigDynamicRelease = 1;

  public IDynamicRequestProcessor$Stub()
  {
    attachInterface(this, "com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicRequestProcessor");
  }

  public static IDynamicRequestProcessor asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    // Same-process binders return the local object directly, skipping parceling; null in gives
    // null out.
    IInterface localInterface = binder.queryLocalInterface("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicRequestProcessor");
    if ((localInterface != null) && ((localInterface instanceof IDynamicRequestProcessor)))
      return (IDynamicRequestProcessor)localInterface;
    return new IDynamicRequestProcessor$Stub$Proxy(binder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    try
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case 1598968902:
        reply.writeString("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicRequestProcessor");
        return true;
      // Code 1 falls out of the switch into the decoding below.
      case 1:
      }
      data.enforceInterface("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicRequestProcessor");
      // Reads mirror the Proxy's writes in order: force, delay, when, resource id, callback
      // binder.
      boolean isForce = data.readInt() != 0;
      boolean isDelay = data.readInt() != 0;
      int when = data.readInt();
      String resId = data.readString();
      // The callback may be a Proxy to another process or the local object, and is null if the
      // caller passed none.
      IDynamicReleaseCallback callback = IDynamicReleaseCallback$Stub.asInterface(data.readStrongBinder());
      trigDynamicRelease(isForce, isDelay, when, resId, callback);
      // Written only after trigDynamicRelease returns, so the caller, which used a blocking
      // transact, waits for the whole method to finish.
      reply.writeNoException();
      return true;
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
