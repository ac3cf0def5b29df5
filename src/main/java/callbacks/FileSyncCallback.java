package callbacks;

import com.telmerex.mobile.sdk.base.ErrorInfo;

import core.SdkClient;

/**
 * The backend client's device info callback (its fifth constructor argument): the device info
 * update's result, handed to the SDK core.
 */
public class FileSyncCallback implements callback.DeviceInfoCallback {
    private final SdkClient provider;

    public FileSyncCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        provider.removeCallback(errorInfo);
    }

    @Override
    public void reportError(ErrorInfo errorInfo) {
        provider.removeCallback(errorInfo);
    }
}
