package callbacks;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.error.MessageSdkException;

import callback.RegistrationListener;

import core.SdkClient;

/**
 * The backend client's registration listener: the registration's instance id, the confirmation's
 * device id and the unregistration's result, handed to the SDK core.
 */
public class RegistrationCallback implements RegistrationListener {
    private final SdkClient provider;

    public RegistrationCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public void onInstanceIdReceived(ErrorInfo errorInfo, String instanceId) {
        provider.notifyMessage(errorInfo, instanceId);
    }

    @Override
    public void onDeviceIdReceived(ErrorInfo errorInfo, String deviceId) {
        try {
            provider.notifyChange(errorInfo, deviceId);
        } catch (MessageSdkException e) {
            // notifyChange has already told the listener, with this failure's error info.
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo, boolean registrationFailed) {
        provider.addCallback(errorInfo);
    }

    /**
     * The confirmation's failure and the unregistration's result share this call: only a
     * registered device unregisters, and a confirmation is only sent before it is registered.
     */
    @Override
    public void onError(ErrorInfo errorInfo) {
        if (provider.isConnected()) {
            provider.addMonitor(errorInfo);
        } else {
            provider.cancelCallback(errorInfo);
        }
    }

    /** The core keeps no state that bars a registration from starting: the backend answers it. */
    @Override
    public void checkRegistration() {
    }

    /** The core marks the registration pending when its result comes (notifyMessage). */
    @Override
    public void setRegistered(boolean registered) {
    }

    @Override
    public void reportError(ErrorInfo errorInfo) {
        onError(errorInfo);
    }

    @Override
    public void reportError(ErrorInfo errorInfo, boolean registrationFailed) {
        onFailure(errorInfo, registrationFailed);
    }
}
