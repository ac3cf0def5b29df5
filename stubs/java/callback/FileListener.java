package callback;

import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's file request listener (an internal type of its core):
 * what the add-file and credential link requests report to.
 */
public interface FileListener {
    void onFileAdded(ErrorInfo errorInfo);

    void onResult(ErrorInfo errorInfo);

    /** A request that failed before it reached the backend. */
    void reportError(ErrorInfo errorInfo);
}
