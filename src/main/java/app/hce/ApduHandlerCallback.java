/*
 * Defines a Binder IPC interface with two callbacks, a status string and a raw APDU byte array,
 * together with a stub that receives calls and a proxy that sends them. asInterface returns the
 * local object when the binder lives in the same process and otherwise wraps it in the proxy. The
 * proxy writes the interface token and the arguments into a Parcel and transacts under a fixed
 * code. The stub's onTransact checks that token for call codes, reads the arguments back in the
 * same order and dispatches to the abstract methods.
 */
package app.hce;

public interface ApduHandlerCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class ApduHandlerCallbackStub extends android.os.Binder implements ApduHandlerCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceApduHandlerCallback";
    /** Construct the stub at attach it to the interface. */
    public ApduHandlerCallbackStub()
    {
      // Registering the descriptor lets queryLocalInterface on this binder return this object, so
      // asInterface skips the proxy for same-process callers.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an ApduHandlerCallback interface,
     * generating a proxy if needed.
     */
    public static ApduHandlerCallback asInterface(android.os.IBinder obj)
    {
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof ApduHandlerCallback))) {
        return ((ApduHandlerCallback)iin);
      }
      return new ApduHandlerCallbackProxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Only codes in the call range are checked against the interface token, because system codes
      // such as INTERFACE_TRANSACTION arrive without one.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code)
      {
      // A descriptor query is answered by writing the descriptor string into the reply.
      case INTERFACE_TRANSACTION:
      {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      case TRANSACTION_onStatus:
      {
        java.lang.String _arg0;
        _arg0 = data.readString();
        this.onStatus(_arg0);
        return true;
      }
      case TRANSACTION_onApdu:
      {
        byte[] _arg0;
        // The argument is read with createByteArray to match the proxy's writeByteArray, and
        // nothing is written to the reply because the proxy sends this call one-way.
        _arg0 = data.createByteArray();
        this.onApdu(_arg0);
        return true;
      }
      default:
      {
        // Codes not handled here go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
      }
    }
    private static class ApduHandlerCallbackProxy implements ApduHandlerCallback
    {
      private android.os.IBinder remote;
      ApduHandlerCallbackProxy(android.os.IBinder remote)
      {
        this.remote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return remote;
      }
      public void onStatus(java.lang.String status)
      {
      }
      @Override public void onApdu(byte[] apdu) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(apdu);
          // FLAG_ONEWAY with a null reply makes the call return without waiting for the remote
          // side, so the remote method's result and exceptions do not come back here.
          remote.transact(ApduHandlerCallbackStub.TRANSACTION_onApdu, _data, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
          // Recycling in finally returns the pooled Parcel even when transact throws.
          _data.recycle();
        }
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION (0 for onStatus, 1 for onApdu) and must match
     * between the stub and the proxy.
     */
    static final int TRANSACTION_onStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onApdu = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  public void onStatus(java.lang.String status);
  public void onApdu(byte[] apdu) throws android.os.RemoteException;
}
