/*
 * Defines a binder interface through which a client registers listeners and handlers, sets a mode,
 * sends frames and packets, and asks for a yes/no check of a response across process boundaries.
 * Stub is the receiving side: a service subclasses it, and onTransact unpacks each incoming parcel
 * and calls the matching abstract method. asInterface gives a client one of two things. If the
 * binder lives in the same process, it returns the Stub itself. Otherwise it returns a Proxy2,
 * which writes the arguments into a parcel, sends them under a method code, and reads back any
 * exception or result. Both sides must agree on the descriptor, the codes, and the order in which
 * each method's arguments are written and read.
 */
package app.hce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HceExchangeService extends IInterface {
    /**
     * The callback crosses as a binder reference written with writeStrongInterface, and the
     * receiving side rebuilds it with the callback's asInterface.
     */
    void registerListener(ApduHandlerCallback apduHandlerCallback) throws RemoteException;

    /**
     * Declares no RemoteException, so Proxy2 rethrows a binder failure from this call as an
     * unchecked RuntimeException.
     */
    void unregisterListener(ApduHandlerCallback apduHandlerCallback);

    /**
     * Like unregisterListener, it declares no RemoteException, so Proxy2 wraps binder failures in
     * a RuntimeException.
     */
    void attachSecondaryHandler(HceLibCallback hceLibCallback);

    void setMode(int mode) throws RemoteException;

    void transmitFrame(byte[] frame) throws RemoteException;

    void sendPacket(long tag, byte channelId, byte[] payload) throws RemoteException;

    /**
     * Returns true only when the remote side writes a nonzero int after its reply header.
     */
    boolean verifyResponse(long tag, byte channelId, String address, byte[] payload) throws RemoteException;

    void attachHandler(HceLibCallback hceLibCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements HceExchangeService {
        /**
         * This token is written first into every call parcel and checked by enforceInterface on
         * the receiving side, which throws on a mismatch, so both ends must use exactly this
         * string.
         */
        private static final String DESCRIPTOR = "com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceLibExchangeServiceInterface";
        /**
         * The codes are not in declaration order.
         */
        static final int TRANSACTION_attachHandler = 1;
        /**
         * Dispatch goes by these numbers alone, so both ends must map each method to the same
         * code. All of them lie between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION, so
         * onTransact checks the token for each.
         */
        static final int TRANSACTION_attachSecondaryHandler = 2;
        static final int TRANSACTION_registerListener = 3;
        static final int TRANSACTION_sendPacket = 7;
        static final int TRANSACTION_setMode = 8;
        static final int TRANSACTION_transmitFrame = 6;
        static final int TRANSACTION_unregisterListener = 4;
        static final int TRANSACTION_verifyResponse = 5;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so same-process callers skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Otherwise it returns the local Stub when obj belongs to
         * this process, or a new Proxy2 that forwards each call through transact.
         */
        public static HceExchangeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns null for a binder from another process; the instanceof
            // test also rejects a local object registered under this descriptor but of another
            // type.
            if (iin == null || !(iin instanceof HceExchangeService)) {
                return new Proxy2(obj);
            }
            return (HceExchangeService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds the answer written back for verifyResponse; it starts true and is cleared only
            // when the implementation returns false.
            boolean verified = true;
            // Only ordinary method codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one, so checking them would fail.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_attachHandler /*1*/:
                    // readStrongBinder yields the callback's binder, which is wrapped back into
                    // the callback type before the call.
                    attachHandler(HceLibCallback.HceLibCallbackStub.asInterface(data.readStrongBinder()));
                    // Writes the reply header that Proxy2's readException expects; it must come
                    // before any result value.
                    reply.writeNoException();
                    break;
                case TRANSACTION_attachSecondaryHandler /*2*/:
                    attachSecondaryHandler(HceLibCallback.HceLibCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_registerListener /*3*/:
                    registerListener(ApduHandlerCallback.ApduHandlerCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_unregisterListener /*4*/:
                    unregisterListener(ApduHandlerCallback.ApduHandlerCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_verifyResponse /*5*/:
                    // Reads tag, channel, address and payload in exactly the order
                    // Proxy2.verifyResponse writes them; reordering either side shifts every later
                    // field.
                    boolean _result = verifyResponse(data.readLong(), data.readByte(), data.readString(), data.createByteArray());
                    reply.writeNoException();
                    if (!_result) {
                        verified = false;
                    }
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(verified ? 1 : 0);
                    break;
                case TRANSACTION_transmitFrame /*6*/:
                    transmitFrame(data.createByteArray());
                    reply.writeNoException();
                    break;
                case TRANSACTION_sendPacket /*7*/:
                    sendPacket(data.readLong(), data.readByte(), data.createByteArray());
                    reply.writeNoException();
                    break;
                case TRANSACTION_setMode /*8*/:
                    setMode(data.readInt());
                    reply.writeNoException();
                    break;
                // Answers the framework's descriptor query with the token string and skips the
                // interface check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder, which handles the remaining system transactions
                    // and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        private static class Proxy2 implements HceExchangeService {
            private IBinder remoteBinder;

            Proxy2(IBinder binder) {
                this.remoteBinder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remoteBinder;
            }

            @Override
            public void registerListener(ApduHandlerCallback listener) throws RemoteException {
                // Parcels come from a shared pool and are returned in the finally block, so they
                // are recycled even when transact or readException throws.
                Parcel paramParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the Stub's enforceInterface reads it before any
                    // argument.
                    paramParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    paramParcel.writeStrongInterface(listener);
                    this.remoteBinder.transact(Stub.TRANSACTION_registerListener, paramParcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    paramParcel.recycle();
                }
            }

            @Override
            public void unregisterListener(ApduHandlerCallback listener) {
                Parcel paramParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    paramParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    paramParcel.writeStrongInterface(listener);
                    this.remoteBinder.transact(Stub.TRANSACTION_unregisterListener, paramParcel, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    paramParcel.recycle();
                }
            }

            @Override
            public void attachSecondaryHandler(HceLibCallback callback) {
                Parcel paramParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    paramParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    paramParcel.writeStrongInterface(callback);
                    this.remoteBinder.transact(Stub.TRANSACTION_attachSecondaryHandler, paramParcel, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    paramParcel.recycle();
                }
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(mode);
                    this.remoteBinder.transact(Stub.TRANSACTION_setMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void transmitFrame(byte[] buffer) throws RemoteException {
                Parcel paramParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    paramParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The array is written with its length so the Stub can rebuild it with
                    // createByteArray.
                    paramParcel.writeByteArray(buffer);
                    this.remoteBinder.transact(Stub.TRANSACTION_transmitFrame, paramParcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    paramParcel.recycle();
                }
            }

            @Override
            public void sendPacket(long tag, byte channelId, byte[] payload) throws RemoteException {
                Parcel paramParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    paramParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    // This write order, tag then channel then payload, is the format the Stub
                    // reads back for this code.
                    paramParcel.writeLong(tag);
                    paramParcel.writeByte(channelId);
                    paramParcel.writeByteArray(payload);
                    this.remoteBinder.transact(Stub.TRANSACTION_sendPacket, paramParcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    paramParcel.recycle();
                }
            }

            @Override
            public boolean verifyResponse(long tag, byte channelId, String address, byte[] payload) throws RemoteException {
                boolean result = false;
                Parcel paramParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    paramParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    paramParcel.writeLong(tag);
                    paramParcel.writeByte(channelId);
                    paramParcel.writeString(address);
                    paramParcel.writeByteArray(payload);
                    this.remoteBinder.transact(Stub.TRANSACTION_verifyResponse, paramParcel, reply, 0);
                    // readException runs before readInt, so a remote failure is thrown here
                    // instead of being misread as the result.
                    reply.readException();
                    // Any nonzero int counts as true, although the Stub writes only 1 or 0.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    paramParcel.recycle();
                }
            }

            @Override
            public void attachHandler(HceLibCallback command) throws RemoteException {
                Parcel paramParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    paramParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    paramParcel.writeStrongInterface(command);
                    this.remoteBinder.transact(Stub.TRANSACTION_attachHandler, paramParcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    paramParcel.recycle();
                }
            }
        }
    }
}
