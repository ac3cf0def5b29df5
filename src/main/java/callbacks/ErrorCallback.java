package callbacks;

import app.telmerex.model.ConnectCredentialInfo;
import app.telmerex.model.WalletCredentialInfo;

import com.telmerex.mobile.sdk.base.ErrorInfo;

import callback.ActivationListener;

import core.SdkClient;

/**
 * The backend client's credential info listener (its eighth constructor argument): the wallet and
 * connect credential infos or the failure, handed to the SDK core.
 */
public class ErrorCallback implements ActivationListener {
    private final SdkClient provider;

    public ErrorCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public void onActivated(WalletCredentialInfo forWallet, ConnectCredentialInfo forConnect) {
        provider.notifyEvent(forWallet, forConnect);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        provider.unregister(errorInfo);
    }

    @Override
    public void reportError(ErrorInfo errorInfo) {
        provider.unregister(errorInfo);
    }
}
