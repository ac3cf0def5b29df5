package callbacks;

import com.telmerex.mobile.sdk.base.ErrorInfo;

import callback.DeepLinkCallback;

import core.SdkClient;

/**
 * The backend client's wallet provisioning callback (its seventh constructor argument): the deep
 * link or the failure, handed to the SDK core.
 */
public class ConfirmationCallback implements DeepLinkCallback {
    private final SdkClient provider;

    public ConfirmationCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public void onSuccess(String deepLink) {
        provider.setAddress(deepLink);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        provider.register(errorInfo);
    }

    @Override
    public void reportError(ErrorInfo errorInfo) {
        provider.register(errorInfo);
    }
}
