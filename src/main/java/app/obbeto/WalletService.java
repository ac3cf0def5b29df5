/*
 * Client side of a wallet service reached through Binder. asInterface turns an IBinder into a
 * WalletService: it returns the service object itself when it lives in this process, and otherwise
 * wraps it in WalletServiceProxy. Each proxy call writes the interface token, a string and a
 * listener binder into a Parcel and sends it under its own transaction code. It then rethrows any
 * exception the service wrote into the reply.
 */
package app.obbeto;

public interface WalletService extends android.os.IInterface
{
    public void requestState(String v, WalletListener l);
    public void addListener(String v, WalletListener l);
    public void removeListener(String v, WalletListener l) throws android.os.RemoteException;

    public static abstract class WalletServiceStub extends android.os.Binder implements WalletService
    {
        /**
         * A null binder yields null rather than a proxy.
         */
        public static WalletService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.nxp.mifare2go.aidl.IM2GOWallet");
            if (((iin!=null)&&(iin instanceof WalletService))) {
                return ((WalletService)iin);
            }
            return new WalletService.WalletServiceStub.WalletServiceProxy(obj);
        }

        /**
         * Codes start two above FIRST_CALL_TRANSACTION and must match the numbering on the service
         * side.
         */
        static final int TRANSACTION_requestState = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addListener = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_removeListener = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;

        private static class WalletServiceProxy implements WalletService {
            private android.os.IBinder remote;

            WalletServiceProxy(android.os.IBinder obj) {
                remote = obj;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public void requestState(String v, WalletListener l) {
                // Both parcels come from a pool and are returned to it in the finally block on
                // every path.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.nxp.mifare2go.aidl.IM2GOWallet");
                    _data.writeString(v);
                    // The listener travels as its binder, and a null listener as a null binder, so
                    // the service can call back into its WalletListenerStub.
                    _data.writeStrongInterface(l);

                    // Flags 0 makes the call synchronous: transact returns only after the service
                    // has filled the reply.
                    remote.transact(TRANSACTION_requestState, _data, _reply, 0);
                    _reply.readException();
                } catch (Throwable t) {
                    // transact throws the checked RemoteException, which requestState does not
                    // declare, so sneakyThrow rethrows it unchanged.
                    throw sneakyThrow(t);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void addListener(String v, WalletListener l) {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.nxp.mifare2go.aidl.IM2GOWallet");
                    _data.writeString(v);
                    _data.writeStrongInterface(l);

                    remote.transact(TRANSACTION_addListener, _data, _reply, 0);
                    _reply.readException();
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Declares RemoteException, so unlike the other two calls it needs no catch and lets
             * exceptions pass once the parcels are recycled.
             */
            public void removeListener(String v, WalletListener l) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.nxp.mifare2go.aidl.IM2GOWallet");
                    data.writeString(v);
                    data.writeStrongInterface(l);
                    remote.transact(TRANSACTION_removeListener, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Rethrows any throwable without declaring it
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
                // The cast is unchecked, so t itself is thrown; the RuntimeException return type
                // only lets callers write throw sneakyThrow(t).
                throw (T) t;
            }
        }
    }

}
