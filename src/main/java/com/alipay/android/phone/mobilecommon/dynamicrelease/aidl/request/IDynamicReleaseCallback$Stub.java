/*
 * Receiving side of the callback interface: a Binder subclass whose onTransact checks the token,
 * decodes an incoming Parcel and dispatches it to one of the abstract callback methods a subclass
 * implements. asInterface is the entry point for holders of a raw IBinder, returning either the
 * local object or a Proxy that encodes calls with the same codes. The transaction codes and
 * argument order here must match those written by the Proxy.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class IDynamicReleaseCallback$Stub extends Binder
  implements IDynamicReleaseCallback
{
  /**
   * Codes shared with the Proxy; changing one side alone would route events to the wrong method.
   */
  static final int TRANSACTION_onCancelled = 1;
  static final int TRANSACTION_onFailed = 5;
  static final int TRANSACTION_onFinish = 6;
  static final int TRANSACTION_onPostExecute = 3;
  static final int TRANSACTION_onPreExecute = 2;
  static final int TRANSACTION_onProgressUpdate = 4;

  public IDynamicReleaseCallback$Stub()
  {
    // Registering the descriptor lets queryLocalInterface in asInterface find this object when
    // sender and receiver share a process.
    attachInterface(this, "com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
  }

  public static IDynamicReleaseCallback asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    // A matching local interface means the binder lives in this process, so its methods are called
    // directly without parceling; otherwise a Proxy wraps it. A null binder yields null.
    IInterface localInterface = binder.queryLocalInterface("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
    if ((localInterface != null) && ((localInterface instanceof IDynamicReleaseCallback)))
      return (IDynamicReleaseCallback)localInterface;
    return new IDynamicReleaseCallback$Stub$Proxy(binder);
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
      // Codes not listed here go to Binder.onTransact, which handles the standard codes and
      // returns false for unknown ones.
      default:
        return super.onTransact(code, data, reply, flags);
      // This code asks for the descriptor and is answered without calling any callback method.
      case 1598968902:
        reply.writeString("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        return true;
      case 1:
        // Throws before any argument is read if the token written by the sender does not match.
        data.enforceInterface("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        onCancelled();
        return true;
      case 2:
        data.enforceInterface("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        onPreExecute();
        return true;
      case 3:
        data.enforceInterface("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        onPostExecute();
        return true;
      case 4:
        data.enforceInterface("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        onProgressUpdate(data.readDouble());
        return true;
      case 5:
        data.enforceInterface("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        // Reads follow the Proxy's write order, int code first and then message, which can be
        // null.
        int failCode = data.readInt();
        String message = data.readString();
        onFailed(failCode, message);
        return true;
      // Code 6 has no body inside the switch and falls out of it to the onFinish handling below;
      // every other code returns inside the switch.
      case 6:
      }
      data.enforceInterface("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
      onFinish();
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
