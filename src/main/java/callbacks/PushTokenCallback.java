package callbacks;

import com.telmerex.mobile.sdk.base.ErrorInfo;

import callback.SyncListener;

import core.SdkClient;

/**
 * The backend client's LC message sync listener (its third constructor argument): the sync's
 * result, handed to the SDK core.
 */
public class PushTokenCallback implements SyncListener {
    private final SdkClient provider;

    public PushTokenCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public void onSyncResult(ErrorInfo errorInfo) {
        provider.detach(errorInfo);
    }

    @Override
    public void reportError(ErrorInfo errorInfo) {
        provider.detach(errorInfo);
    }
}
