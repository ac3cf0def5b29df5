package callback;

import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's wallet deep link callback (an internal type of its core):
 * what the wallet provisioning request reports to.
 */
public interface DeepLinkCallback {
    void onSuccess(String deepLink);

    void onError(ErrorInfo errorInfo);

    /** A request that failed before it reached the backend. */
    void reportError(ErrorInfo errorInfo);
}
