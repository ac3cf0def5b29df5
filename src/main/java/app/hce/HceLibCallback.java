/*
 * Declares a Binder callback interface for error codes, a reset notice, data events and AID
 * messages, where the data and message calls carry an AID as a long and an event byte. The nested
 * stub provides asInterface, which looks up a same-process implementation by the interface
 * descriptor and otherwise wraps the binder in a proxy. The proxy marshals each call into a
 * Parcel, starting with that descriptor as the interface token and followed by the arguments in
 * parameter order. It then sends the Parcel one-way under a fixed transaction code.
 */
package app.hce;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface HceLibCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class HceLibCallbackStub extends Binder implements HceLibCallback
  {
    /**
     * Cast an IBinder object into an HceLibCallback interface,
     * generating a proxy if needed.
     */
    public static HceLibCallback asInterface(android.os.IBinder obj)
    {
      if ((obj == null)) {
        return null;
      }
      // This descriptor is the same string that each proxy method writes as its interface token.
      android.os.IInterface iin = obj.queryLocalInterface(
          "com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceLibCallback");
      if (((iin != null) && (iin instanceof HceLibCallback))) {
        return ((HceLibCallback)iin);
      }
      // A non-null binder with no local implementation of this type is wrapped, so every method
      // call becomes a transaction on that binder.
      return new HceLibCallbackProxy(obj);
    }
    private static class HceLibCallbackProxy implements HceLibCallback {
      private IBinder remote;

      HceLibCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }
      /** {@inheritDoc} */
      public void onReset()
          throws RemoteException {
        android.os.Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceLibCallback");
          // Only the token is sent, one-way and with a null reply, so the call returns without
          // waiting for the receiver.
          remote.transact(
              HceLibCallbackStub.TRANSACTION_onReset, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
      /** {@inheritDoc} */
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onDataEvent(long aid, byte type, byte[] data) throws RemoteException {
        
        android.os.Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceLibCallback");
          // Arguments are written as long, then byte, then byte array, and the receiver must read
          // them in this order. A null array is written as a null marker that reads back as null.
          _data.writeLong(aid);
          _data.writeByte(type);
          _data.writeByteArray(data);
          remote.transact(
              HceLibCallbackStub.TRANSACTION_onDataEvent, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void onAidMessage(long aid, byte type, String message, byte[] userData)
          throws RemoteException {

        android.os.Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceLibCallback");
          _data.writeLong(aid);
          _data.writeByte(type);
          // The string sits between the event byte and the user data, so this Parcel holds long,
          // byte, string and then byte array.
          _data.writeString(message);
          _data.writeByteArray(userData);
          remote.transact(
              HceLibCallbackStub.TRANSACTION_onAidMessage, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void onErrorCode(int code) throws RemoteException {
        android.os.Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceLibCallback");
          // The error code is the only value that follows the token.
          _data.writeInt(code);
          remote.transact(
              HceLibCallbackStub.TRANSACTION_onErrorCode, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }
    /**
     * Codes are FIRST_CALL_TRANSACTION plus 0 to 3, in the order onAidMessage, onDataEvent,
     * onErrorCode, onReset, and the receiving side must use the same numbers to dispatch.
     */
    static final int TRANSACTION_onAidMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onDataEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onErrorCode = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onReset = (IBinder.FIRST_CALL_TRANSACTION + 3);
  }

  public void onErrorCode(int code) throws android.os.RemoteException;
  public void onReset() throws android.os.RemoteException;
  public void onDataEvent(long aid, byte event, byte[] data) throws android.os.RemoteException;
  public void onAidMessage(long aid, byte event,  java.lang.String category, byte[] userData) throws android.os.RemoteException;
}
