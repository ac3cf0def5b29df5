package callback;

import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's last operation result listener (an internal type of its core):
 * what the last-operation-result request reports to.
 */
public interface StatusListener {
    void onStatusResult(ErrorInfo errorInfo);

    /** A request that failed before it reached the backend. */
    void reportError(ErrorInfo errorInfo);
}
