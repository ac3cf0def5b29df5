package com.nxp.mifare2go.aidl;

import java.util.Map;

/**
 * Stand-in for the listener of Samsung Pay's NXP Mifare2Go wallet service (its AIDL interface,
 * which no registry serves; the project's app.obbeto.WalletListener has other callbacks): the
 * callbacks that WlSamsungWallet implements. Only that service calls them, and it is not on this
 * device.
 */
public interface WalletListener extends android.os.IInterface {
    void onUserCheckEligibility(String code, String message);

    void onDeviceCheckEligibility(String code, String message);

    void onGetLinkingTokenCallback(String token);

    void onError(String code, String message);

    void onProgressStatus(String status);

    void onStepRequested(String step);

    void onMessageApduSent();

    void onExtrasReceived(Map<String, String> extras);

    void onSelectDevice(String device);

    abstract class WalletListenerStub extends android.os.Binder implements WalletListener {
        public WalletListenerStub() {
            attachInterface(this, "com.nxp.mifare2go.aidl.IM2GOWalletListener");
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
