package callback;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.failure.FailureException;

/**
 * Stand-in for the Telmerex mobile SDK's registration listener (an internal type of its core):
 * what the registration, device id and unregistration requests
 * report to.
 */
public interface RegistrationListener {
    void onInstanceIdReceived(ErrorInfo errorInfo, String instanceId);

    void onDeviceIdReceived(ErrorInfo errorInfo, String deviceId);

    void onFailure(ErrorInfo errorInfo, boolean registrationFailed);

    void onError(ErrorInfo errorInfo);

    /** Fails where a registration may not start now. */
    void checkRegistration() throws FailureException;

    void setRegistered(boolean registered);

    /** A request that failed before it reached the backend. */
    void reportError(ErrorInfo errorInfo);

    void reportError(ErrorInfo errorInfo, boolean registrationFailed);
}
