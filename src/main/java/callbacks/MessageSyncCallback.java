package callbacks;

import com.telmerex.mobile.sdk.base.ErrorInfo;

import callback.StatusListener;

import core.SdkClient;

/**
 * The backend client's last operation result listener (its sixth constructor argument), handed to
 * the SDK core.
 */
public class MessageSyncCallback implements StatusListener {
    private final SdkClient provider;

    public MessageSyncCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public void onStatusResult(ErrorInfo errorInfo) {
        provider.addListener(errorInfo);
    }

    @Override
    public void reportError(ErrorInfo errorInfo) {
        provider.addListener(errorInfo);
    }
}
