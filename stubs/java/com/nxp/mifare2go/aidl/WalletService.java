package com.nxp.mifare2go.aidl;

/**
 * Stand-in for Samsung Pay's NXP Mifare2Go wallet service interface (AIDL, not served): the calls
 * that WlSamsungWallet makes. The service lives in the Samsung Pay app, which is not on this
 * device, so binding to it fails first; a binder that is not a local WalletService gives none.
 */
public interface WalletService extends android.os.IInterface {
    void requestState(String serviceProvider, WalletListener listener);

    void addListener(String serviceProvider, WalletListener listener);

    void removeListener(String serviceProvider, WalletListener listener);

    abstract class WalletServiceStub extends android.os.Binder implements WalletService {
        public static WalletService asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface local = binder.queryLocalInterface("com.nxp.mifare2go.aidl.IM2GOWallet");
            return local instanceof WalletService ? (WalletService) local : null;
        }
    }
}
