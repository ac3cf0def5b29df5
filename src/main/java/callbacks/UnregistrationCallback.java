package callbacks;

import com.telmerex.mobile.sdk.base.ErrorInfo;

import callback.NeonSyncListener;

import core.SdkClient;

/**
 * The backend client's neon file sync listener (its second constructor argument): the SDK core
 * goes on with the LC message sync after a successful neon file sync, or reports the failure.
 */
public class UnregistrationCallback implements NeonSyncListener {
    private final SdkClient provider;

    public UnregistrationCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public void onSyncResult(ErrorInfo errorInfo) {
        provider.continueSync(errorInfo);
    }

    @Override
    public void reportError(ErrorInfo errorInfo) {
        provider.continueSync(errorInfo);
    }
}
