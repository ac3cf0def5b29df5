package callback;

import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's device info callback (an internal type of its core):
 * what the device info update reports to (an OK error info on success).
 */
public interface DeviceInfoCallback {
    void onError(ErrorInfo errorInfo);

    /** A request that failed before it reached the backend. */
    void reportError(ErrorInfo errorInfo);
}
