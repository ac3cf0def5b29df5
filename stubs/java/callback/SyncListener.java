package callback;

import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's lc message sync listener (an internal type of its core):
 * what the lc message synchronization reports to.
 */
public interface SyncListener {
    void onSyncResult(ErrorInfo errorInfo);

    /** A request that failed before it reached the backend. */
    void reportError(ErrorInfo errorInfo);
}
