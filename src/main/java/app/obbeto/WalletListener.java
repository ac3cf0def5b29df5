/*
 * Defines the callbacks a wallet service delivers across processes, and the Binder stub that
 * receives them. A sender writes a transaction code and arguments into a Parcel.
 * WalletListenerStub.onTransact checks the interface token and reads the arguments in the order
 * they were written. It then calls the matching method on the concrete subclass and writes an
 * empty-exception header into the reply. The transaction constants tie each code to one method and
 * must agree with the side that sends them.
 */
package app.obbeto;

import java.util.Map;

public interface WalletListener extends android.os.IInterface {
    public void onMessage(String message);

    void onStarted(String pan);
    void onFinished();
    void onErrorCode(String errorCode);

    void onTokenUpdate(String pan, String lifecycleState);

    /**
     * The only callback that declares RemoteException; onTransact declares it too, so it
     * propagates out of the dispatch.
     */
    void onTransactionUpdate(String pan, String transactionId) throws android.os.RemoteException;

    void onCardStatus(String pan, String cardStatus);

    void onStepComplete(String step);
    void onExtrasReceived(Map extras);

    /**
     * Implementers extend this class. attachInterface registers the object under the descriptor,
     * so queryLocalInterface with that descriptor in the same process returns it directly.
     */
    public static abstract class WalletListenerStub extends android.os.Binder implements WalletListener
    {
        public WalletListenerStub()
        {
            this.attachInterface(this, "com.nxp.mifare2go.aidl.IM2GOWalletListener");
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = "com.nxp.mifare2go.aidl.IM2GOWalletListener";
            // Only codes in the user call range carry an interface token; system codes such as the
            // descriptor query are read without one. If the token does not match, enforceInterface
            // throws before any argument is read.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onStarted: {
                    // Parcel reads are sequential, so each case reads its strings in the sender's
                    // write order. For example, for onTokenUpdate the first string is the pan and
                    // the second is the lifecycle state.
                    String gamertag = data.readString();
                    this.onStarted(gamertag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinished: {
                    this.onFinished();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onErrorCode: {
                    String gamertag = data.readString();
                    this.onErrorCode(gamertag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTokenUpdate: {
                    String gamertag = data.readString();
                    String token = data.readString();
                    this.onTokenUpdate(gamertag, token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTransactionUpdate: {
                    String gamertag = data.readString();
                    String transaction = data.readString();
                    this.onTransactionUpdate(gamertag, transaction);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCardStatus: {
                    String gamertag = data.readString();
                    String cardStatus = data.readString();
                    this.onCardStatus(gamertag, cardStatus);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStepComplete: {
                    String iteration = data.readString();
                    this.onStepComplete(iteration);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessage: {
                    String message = data.readString();
                    this.onMessage(message);
                    reply.writeNoException();
                    return true;
                }
                // The map is read with this class's loader so that custom Parcelable values can be
                // created. The same map object is written back after the no-exception header, so
                // any change onExtrasReceived makes to it reaches the caller in the reply.
                case TRANSACTION_onExtrasReceived: {
                    Map params;
                    ClassLoader cl = getClass().getClassLoader();
                    params = data.readHashMap(cl);
                    this.onExtrasReceived(params);
                    reply.writeNoException();
                    reply.writeMap(params);
                    return true;
                }
                // Unknown codes fall back to Binder's default handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static final int INTERFACE_TRANSACTION = 1598968902;
        /**
         * Only the numbers matter, not the declaration order. onStarted is FIRST_CALL_TRANSACTION
         * itself, onMessage is seven above it and onExtrasReceived eight above it. A sender using
         * other offsets would reach the wrong method.
         */
        static final int TRANSACTION_onMessage = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onStarted = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFinished= android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onErrorCode= android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onTokenUpdate= android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onTransactionUpdate= android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onCardStatus= android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onStepComplete= android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onExtrasReceived = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;
    }
}
