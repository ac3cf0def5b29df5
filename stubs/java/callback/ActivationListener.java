package callback;

import app.telmerex.model.ConnectCredentialInfo;
import app.telmerex.model.WalletCredentialInfo;

import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's credential activation listener (an internal type of its core):
 * what the credential info request reports to.
 */
public interface ActivationListener {
    void onActivated(WalletCredentialInfo forWallet, ConnectCredentialInfo forConnect);

    void onError(ErrorInfo errorInfo);

    /** A request that failed before it reached the backend. */
    void reportError(ErrorInfo errorInfo);
}
