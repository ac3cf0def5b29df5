package callbacks;

import com.telmerex.mobile.sdk.base.ErrorInfo;

import callback.FileListener;

import core.SdkClient;

/**
 * The backend client's file request listener: the add-file result and the credential link result,
 * handed to the SDK core.
 */
public class FileCallback implements FileListener {
    private final SdkClient provider;

    public FileCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public void onFileAdded(ErrorInfo errorInfo) {
        provider.clearCallback(errorInfo);
    }

    @Override
    public void onResult(ErrorInfo errorInfo) {
        provider.removeMonitor(errorInfo);
    }

    @Override
    public void reportError(ErrorInfo errorInfo) {
        provider.clearCallback(errorInfo);
    }
}
