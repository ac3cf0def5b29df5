/*
 * Callbacks for a request's lifecycle, each reporting an ErrorStatus, plus a reset and a response
 * carrying wallet and connect credential info; only onRequestSubmitted may throw SdkException.
 */
package evlelio;

import com.telmerex.mobile.sdk.api.exception.SdkException;

import app.telmerex.model.ConnectCredentialInfo;
import app.telmerex.model.WalletCredentialInfo;
import sdk.contract.ErrorStatus;

public interface SessionListener extends BaseListener {

    void onReset();

    void onResponseReceived(WalletCredentialInfo walletCredentialInfo, ConnectCredentialInfo connectCredentialInfo);

    void onRequestSubmitted(ErrorStatus status) throws SdkException;

    void onRequestCancelled(ErrorStatus status);

    void onRequestStarted(ErrorStatus status);

    void onRequestFailed(ErrorStatus status);

    void onRequestCompleted(ErrorStatus status);
}
