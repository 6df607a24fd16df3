/*
 * Delivers each callback event to a callback object in another process by packing its arguments
 * into a Parcel and passing it through the held IBinder. Every method follows the same order:
 * obtain a Parcel, write the interface token, write any arguments, transact with a fixed code, and
 * recycle the Parcel in a finally block. Every call passes flag 1 (IBinder.FLAG_ONEWAY) with no
 * reply Parcel, so it returns without waiting for the receiver and no result or remote exception
 * comes back. Instances are made by IDynamicReleaseCallback$Stub.asInterface when the binder is
 * not local.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.os.IBinder;
import android.os.Parcel;

class IDynamicReleaseCallback$Stub$Proxy
  implements IDynamicReleaseCallback
{
  /**
   * Binder of the receiving side; every call goes through it, and asBinder hands it back so this
   * proxy can itself be written into another Parcel.
   */
  private IBinder remoteBinder;

  IDynamicReleaseCallback$Stub$Proxy(IBinder binder)
  {
    this.remoteBinder = binder;
  }

  public IBinder asBinder()
  {
    return this.remoteBinder;
  }

  public String getInterfaceDescriptor()
  {
    return "com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback";
  }

  public void onCancelled()
  {
    try
    {
      Parcel data = Parcel.obtain();
      try
      {
        // The Stub checks this token with enforceInterface before reading anything, so it must
        // come first and match the descriptor string exactly.
        data.writeInterfaceToken("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        // Code 1 must stay equal to the Stub's TRANSACTION_onCancelled; the null reply goes with
        // the one-way flag, since nothing is read back.
        this.remoteBinder.transact(1, data, null, 1);
      }
      finally
      {
        data.recycle();
      }
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  public void onFailed(int code, String message)
  {
    try
    {
      Parcel data = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        // Argument order is part of the protocol: the Stub reads the int and then the string, so
        // swapping these writes would mis-decode both.
        data.writeInt(code);
        data.writeString(message);
        // Code 5 is dispatched to onFailed by the Stub.
        this.remoteBinder.transact(5, data, null, 1);
      }
      finally
      {
        data.recycle();
      }
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  public void onFinish()
  {
    try
    {
      Parcel data = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        // Code 6 reaches onFinish on the Stub.
        this.remoteBinder.transact(6, data, null, 1);
      }
      finally
      {
        data.recycle();
      }
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  public void onPostExecute()
  {
    try
    {
      Parcel data = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        this.remoteBinder.transact(3, data, null, 1);
      }
      finally
      {
        data.recycle();
      }
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  public void onPreExecute()
  {
    try
    {
      Parcel data = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        this.remoteBinder.transact(2, data, null, 1);
      }
      finally
      {
        data.recycle();
      }
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  public void onProgressUpdate(double progress)
  {
    try
    {
      Parcel data = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback");
        // Read back with readDouble under code 4 on the Stub.
        data.writeDouble(progress);
        this.remoteBinder.transact(4, data, null, 1);
      }
      finally
      {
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
    // Generic types are erased at run time, so the cast does nothing and the original Throwable,
    // such as a RemoteException from transact, propagates unchanged.
    throw (T) thrown;
  }
}
