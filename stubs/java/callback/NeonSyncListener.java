package callback;

import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's neon file sync listener (an internal type of its core):
 * what the neon file synchronization reports to.
 */
public interface NeonSyncListener {
    void onSyncResult(ErrorInfo errorInfo);

    /** A request that failed before it reached the backend. */
    void reportError(ErrorInfo errorInfo);
}
